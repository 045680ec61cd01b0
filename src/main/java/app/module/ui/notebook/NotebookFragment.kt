/*
 * Lists the notebooks held by NotebookStore in a RecyclerView and lets the user add, open,
 * multi-select and delete them. initView wires throttled add, edit and delete buttons, plus item,
 * child and select-all listeners, onto an adapter it creates. lazyLoad and the "add" event both go
 * through refreshList, which first resets edit mode and then fills the adapter or installs an
 * empty placeholder. Selection lives in each item's checked flag: updateSelectionState recounts it
 * and exitEditMode clears it. Deletion asks for confirmation through a dialog that is cached and
 * reused.
 */
package app.module.ui.notebook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hzdj.photo.syxjzt.R
import com.jakewharton.rxbinding.view.RxView
import com.tencent.mmkv.MMKV
import com.pelnevia.fgvbcx.peeres.AddNotebookActivity

import java.util.Calendar
import java.util.concurrent.TimeUnit

import common.storage.KeyValueStore

import app.common.util.TranslucentStatusBarUtil
import app.module.ui.base.BaseFragment
import app.permission.helper.PermissionRequester
import app.notebook.ui.Notebook
import app.notebook.ui.NotebookDeleteDialog
import app.notebook.ui.NotebookStore
import app.notebook.ui.PurgeMarkedCallback
import app.location.util.Action
import common.util.ToastUtils

class NotebookFragment : BaseFragment(), NotebookView {
    /**
     * Set by refreshList to the same list handed to adapter.replace, so onItemClick can use
     * adapter positions to index into it.
     */
    private var notebookItems: MutableList<Notebook> = mutableListOf()
    var adapter: NotebookAdapter? = null
    /**
     * Flipped only by the select-all button and reset by exitEditMode; toggling single items does
     * not change it.
     */
    private var allSelected = false
    /**
     * Created on the first delete request with a selection, then reused for later requests.
     */
    private var confirmDialog: NotebookDeleteDialog? = null
    /**
     * Count of checked items as of the last updateSelectionState or exitEditMode call; the delete
     * action reads it without recounting.
     */
    private var selectedCount = 0
    /**
     * Read afresh on each use, so every new item gets its own array with the time it is added at.
     * MONTH is zero-based, hence +1 (January gives 1). Slot 3 is the 24-hour hour and slot 4 the
     * 12-hour one: at 15:30, slots 3..5 are 15, 3, 30.
     */
    private val dateParts: IntArray get() = IntArray(6).apply {
        val calendar: Calendar = Calendar.getInstance()
        this[0] = calendar.get(Calendar.YEAR)
        this[1] = calendar.get(Calendar.MONTH) + 1
        this[2] = calendar.get(Calendar.DAY_OF_MONTH)
        this[3] = calendar.get(Calendar.HOUR_OF_DAY)
        this[4] = calendar.get(Calendar.HOUR)
        this[5] = calendar.get(Calendar.MINUTE)
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_notebook
    }


    override fun initView() {
        // onResume shows the ad slot while this flag is true and then clears it,
        // so it appears once per setting here.
        KeyValueStore.put("is_note_na", true)

        TranslucentStatusBarUtil.adjustTopBar(
            requireActivity(),
            requireView().findViewById<RelativeLayout>(R.id.rl_notebook_top)
        )

        // Adding builds a new Notebook stamped with a fresh dateParts array and passes it, with
        // this fragment, to AddNotebookActivity.
        val addButton = requireView().findViewById<ImageView>(R.id.iv_notebook_add)
        val addAction = object : Action {
            override fun perform() {
                val activity = requireActivity()
                PermissionRequester.request(activity) {
                    AddNotebookActivity.start(
                        requireActivity(),
                        Notebook(date = dateParts),
                        this@NotebookFragment
                    )
                }
            }
        }
        // Ignore repeated clicks within two seconds
        RxView.clicks(addButton)
            .throttleFirst(2L, TimeUnit.SECONDS)
            .subscribe { addAction.perform() }

        val editButton = requireView().findViewById<TextView>(R.id.iv_notebook_edit)
        val editAction = object : Action {
            override fun perform() {
                val activity = requireActivity()
                PermissionRequester.request(activity) {
                    // The visibility of the edit panel serves as the edit-mode flag. While it is
                    // GONE, a click shows the panel, relabels the button and marks every item
                    // editable; otherwise exitEditMode undoes all of that.
                    if (requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton).visibility == View.GONE) {
                        requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.iv_notebook_edit).text = "取消"
                        for (index in adapter?.items!!.indices) {
                            adapter?.items!!.get(index).apply {
                                editable = true
                            }
                            adapter?.notifyDataSetChanged()
                        }
                    } else {
                        exitEditMode()
                    }
                }
            }
        }
        RxView.clicks(editButton)
            .throttleFirst(2L, TimeUnit.SECONDS)
            .subscribe { editAction.perform() }


        val deleteButton = requireView().findViewById<TextView>(R.id.tv_delete)
        val deleteAction = object : Action {
            override fun perform() {
                val activity = requireActivity()
                PermissionRequester.request(activity) {
                    // With nothing checked, a toast is shown instead of the dialog.
                    if (selectedCount == 0) {
                        ToastUtils.show("请选择要删除的照相")
                    } else {
                        if (confirmDialog == null) {
                            confirmDialog = NotebookDeleteDialog(requireActivity(), "是否删除照相")
                        }
                        // The listener is set again on every show, so a reused dialog still calls
                        // back into this fragment.
                        confirmDialog!!.deleteListener = PurgeMarkedCallback(this@NotebookFragment)
                        confirmDialog!!.show()
                    }
                }
            }
        }
        RxView.clicks(deleteButton)
            .throttleFirst(2L, TimeUnit.SECONDS)
            .subscribe { deleteAction.perform() }

        // The adapter is created here, so the methods below that use adapter?.items!! depend on
        // initView having run.
        adapter = NotebookAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_notebook).adapter = adapter
        // Registering ll_item_root routes taps on an item's root to onItemChildClickListener,
        // which toggles that item's selection.
        adapter?.addChildClickViewIds(R.id.ll_item_root)
        adapter?.onItemClickListener = { _, view, position ->
            onItemClick(view, position)
        }
        adapter?.onItemChildClickListener = { _, view, position ->
            onItemChildClick(view, position)
        }

        requireView().findViewById<ImageView>(R.id.iv_all_selector)
            .setOnClickListener { view -> onSelectAllClick(view) }

    }

    override fun lazyLoad() {
        refreshList()
    }

    /**
     * Returns to browsing: hides the edit panel, restores the edit label, clears editable and
     * checked on every item, zeroes the count, shows the unchecked select-all icon, resets the
     * counter text and disables delete.
     */
    fun exitEditMode() {
        requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.iv_notebook_edit).text = "编辑"
        adapter?.items!!.forEach{
            it.apply {
                editable = false
                checked = false
            }
            adapter?.notifyDataSetChanged()
        }
        selectedCount = 0
        allSelected = false
        requireView().findViewById<ImageView>(R.id.iv_all_selector).setImageResource(R.drawable.select_mark_out)
        requireView().findViewById<TextView>(R.id.tv_selector_number).text = "已选0个"
        requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = false
    }



    /**
     * Always leaves edit mode first, so a refresh never keeps stale checks on items that may have
     * moved.
     */
    fun refreshList() {
        exitEditMode()
        // toMutableList copies the store's list, so changes to the store are not seen until the
        // next refresh.
        val items = NotebookStore.notebooks.toMutableList()
         notebookItems = items
        // A non-empty list shows the edit button; an empty one gets the placeholder and hides it,
        // because there is nothing to select.
        if (notebookItems.isEmpty() ==false) {
            adapter?.replace(notebookItems)
            requireView().findViewById<TextView>(R.id.iv_notebook_edit).visibility = View.VISIBLE
        } else {
            adapter?.replace(notebookItems)
            // Show the placeholder layout when there are no notes
            adapter?.let {
                // If the adapter is not attached to a RecyclerView yet, no placeholder is
                // installed.
                val recyclerView = it.recyclerRef.get()
                if (recyclerView != null) {
                    val context = recyclerView.context

                    val emptyView = LayoutInflater.from(context).inflate(R.layout.adapter_notebook_none, recyclerView, false)

                    // Captured before hasEmpty is set, so the change in item count afterwards
                    // decides the notification. For example, 0 before and 1 after gives
                    // notifyItemInserted(0).
                    val originalItemCount = it.itemCount

                    var created = false
                    val layoutParams = emptyView.layoutParams
                    // The FrameLayout container is made only once. Later calls just copy the
                    // inflated view's width and height onto it. Without inflated params it falls
                    // back to MATCH_PARENT in both directions.
                    if (it.emptyLayout == null) {
                        it.emptyLayout = FrameLayout(emptyView.context)
                        it.emptyLayout!!.layoutParams = if (layoutParams != null) {
                            ViewGroup.LayoutParams(layoutParams.width, layoutParams.height)
                        } else {
                            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        }
                        created = true
                    } else if (layoutParams != null) {
                        val emptyParams = it.emptyLayout!!.layoutParams
                        emptyParams.width = layoutParams.width
                        emptyParams.height = layoutParams.height
                        it.emptyLayout!!.layoutParams = emptyParams
                    }
                    // Clearing first keeps exactly one placeholder child in the container across
                    // repeated empty refreshes.
                    it.emptyLayout!!.removeAllViews()
                    it.emptyLayout!!.addView(emptyView)

                    it.hasEmpty = true

                    // The adapter is notified only when the container was just created; a reused
                    // container only had its contents swapped.
                    if (created && it.hasEmptyView()) {
                        if (it.itemCount > originalItemCount) {
                            it.notifyItemInserted(0)
                        } else {
                            it.notifyDataSetChanged()
                        }
                    }
                }
            }
            requireView().findViewById<TextView>(R.id.iv_notebook_edit).visibility = View.GONE
        }
    }




    /**
     * Toggles the tapped item's checked flag, then recounts so the counter, icon and delete button
     * follow.
     */
    private fun onItemChildClick(view: View, position: Int) {
        when (view.id) {
            R.id.ll_item_root -> {
                adapter?.items!!.get(position).apply {
                    checked = !checked
                }
                adapter?.notifyDataSetChanged()
                updateSelectionState()
            }
        }
    }

    /**
     * Flips allSelected and sets every item's checked flag to the new value, recounting the
     * selection as it goes.
     */
    private fun onSelectAllClick(view: View): Unit {
        allSelected = !allSelected
        if (allSelected) {
            for (index in adapter?.items!!.indices) {
                adapter?.items!!.get(index).apply {
                    checked = true
                }
                adapter?.notifyDataSetChanged()
                updateSelectionState()
            }
        } else {
            for (index in adapter?.items!!.indices) {
                adapter?.items!!.get(index).apply {
                    checked = false
                }
                adapter?.notifyDataSetChanged()
                updateSelectionState()
            }
        }
    }

    /**
     * Opens the editor on the existing notebook at the tapped position, rather than on a new one.
     */
    private fun onItemClick(view: View, position: Int) {
        val activity = requireActivity()
        PermissionRequester.request(activity) {
            AddNotebookActivity.start(requireActivity(), notebookItems.get(position), this)
        }
    }

    /**
     * Counts from scratch over the adapter's items. The select-all icon is checked only when every
     * item is checked: 3 of 3 shows it checked, 2 of 3 shows it unchecked. Delete is enabled for
     * any count above zero.
     */
    fun updateSelectionState() {
        selectedCount = 0
        adapter?.items!!.forEach{
            if (it.checked){
                selectedCount++
            }
        }
        if (selectedCount == adapter?.items!!.size){
            requireView().findViewById<ImageView>(R.id.iv_all_selector).setImageResource(R.drawable.select_mark_check)
        }else{
            requireView().findViewById<ImageView>(R.id.iv_all_selector).setImageResource(R.drawable.select_mark_out)
        }
        requireView().findViewById<TextView>(R.id.tv_selector_number).text = "已选${selectedCount}个"
        requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = selectedCount > 0
    }


    /**
     * Only the "add" status is handled; any other status is ignored.
     */
    override fun onEvent(status: String) {
        when (status) {
            "add" -> {
                exitEditMode()
                refreshList()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is read through MMKV's default instance, and it is cleared before the slot is
        // shown.
        val isNoteNa = MMKV.defaultMMKV().decodeBool("is_note_na")
        if (isNoteNa) {
            KeyValueStore.put("is_note_na", false)
            val activity = requireActivity()
            // The slot is shown inside fl_container of this fragment's view.
            PermissionRequester.show(activity, requireView().findViewById<FrameLayout>(R.id.fl_container))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
