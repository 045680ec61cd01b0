/*
 * Keeps its own items list, filled through replace. It switches between one empty row and the note
 * rows through hasEmptyView, which getItemCount, getItemViewType and onBindViewHolder all consult.
 * Click listeners are attached once per created holder and read the row position at tap time
 * before calling onItemClickListener or onItemChildClickListener.
 */
package app.module.ui.notebook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.notebook.ui.Notebook
import com.bumptech.glide.Glide
import com.hzdj.photo.syxjzt.R
import java.lang.ref.WeakReference

/**
 * The notebook list: one row per note (photo, date, and in edit mode a check mark over the row),
 * or, with no notes and [hasEmpty] set, the single [emptyLayout] row.
 */
class NotebookAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: MutableList<Notebook> = mutableListOf()
    /**
     * Held weakly so the adapter does not keep a detached RecyclerView reachable; it is set on
     * attach.
     */
    var recyclerRef: WeakReference<RecyclerView> = WeakReference(null)
    var emptyLayout: FrameLayout? = null
    var hasEmpty = false
    var onItemClickListener: ((NotebookAdapter, View, Int) -> Unit)? = null
    var onItemChildClickListener: ((NotebookAdapter, View, Int) -> Unit)? = null
    private val childClickViewIds = mutableSetOf<Int>()

    fun replace(list: List<Notebook>) {
        // Passing items itself skips the clear, which would otherwise empty the source before
        // addAll copies it.
        if (list !== items) {
            items.clear()
            items.addAll(list)
        }
        // Every row is redrawn, even when the same list is passed again.
        notifyDataSetChanged()
    }

    fun addChildClickViewIds(vararg ids: Int) {
        childClickViewIds.addAll(ids.toList())
    }

    fun hasEmptyView(): Boolean {
        val layout = emptyLayout ?: return false
        // All three conditions must hold: hasEmpty is set, emptyLayout has at least one child, and
        // there are no items. For example, an empty layout with no children yields zero rows
        // instead of the empty row.
        return hasEmpty && layout.childCount > 0 && items.isEmpty()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerRef = WeakReference(recyclerView)
    }

    override fun getItemCount(): Int = if (hasEmptyView()) 1 else items.size

    override fun getItemViewType(position: Int): Int = if (hasEmptyView()) EMPTY_VIEW else ITEM_VIEW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == EMPTY_VIEW) {
            // The empty layout is one shared view. It is detached from any former parent before
            // becoming the holder's item view, since a view can have only one parent.
            val layout = emptyLayout!!
            (layout.parent as? ViewGroup)?.removeView(layout)
            return object : RecyclerView.ViewHolder(layout) {}
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_notebook_item, parent, false)
        val holder = object : RecyclerView.ViewHolder(view) {}
        view.setOnClickListener { v ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickListener?.invoke(this, v, position)
        }
        // Child ids must be added before holders are created; holders made earlier keep only the
        // ids known then. Ids missing from the layout are skipped.
        for (id in childClickViewIds) {
            view.findViewById<View>(id)?.setOnClickListener { v ->
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onItemChildClickListener?.invoke(this, v, position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty row needs no binding; it shows whatever emptyLayout holds.
        if (getItemViewType(position) == EMPTY_VIEW) return
        val item = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_notebook_date).text = item.dateText()
        Glide.with(view).load(item.imagePath).into(view.findViewById<ImageView>(R.id.iv_notebook_photo))
        // ll_item_root is shown only while the note is editable, and the check image follows
        // checked.
        view.findViewById<View>(R.id.ll_item_root).visibility = if (item.editable) View.VISIBLE else View.GONE
        view.findViewById<ImageView>(R.id.iv_notebook_check)
            .setImageResource(if (item.checked) R.drawable.select_mark_check else R.drawable.select_mark_out)
    }

    companion object {
        const val ITEM_VIEW = 0
        /**
         * Any value different from ITEM_VIEW works here; the two constants only need to differ.
         */
        const val EMPTY_VIEW = 0x10000555
    }
}
