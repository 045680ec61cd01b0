/*
 * A confirmation dialog that shows a message with confirm and cancel buttons. Confirming calls the
 * optional delete listener and then closes the dialog. Cancelling only closes it. It gives its
 * base class a width ratio of 0.8 and no show or dismiss animators.
 */
package app.notebook.ui

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.dialog.base.BaseDialog
import app.permission.helper.PermissionRequester
import com.hzdj.photo.syxjzt.R

class NotebookDeleteDialog(context: Context, var content: String) : BaseDialog(context) {
    var deleteListener: DeleteListener? = null

    override fun initView() {
        val flContainer = findViewById<FrameLayout>(R.id.fl_ad_select_temperature)
        // mContext is cast to Activity, so the dialog must be built with an Activity context or
        // this cast throws.
        PermissionRequester.show(mContext as Activity, flContainer)
        // The listener is read at click time, so it can be set after the dialog is built; dismiss
        // runs whether or not a listener is set.
        val onSureClick: (TextView) -> Unit = {
            if (deleteListener != null) deleteListener!!.delete()
            this.dismiss()
        }
        // Both buttons route through PermissionRequester.dispatchClick instead of handling the click
        // directly.
        findViewById<TextView>(R.id.notebook_delete_sure).setOnClickListener { PermissionRequester.dispatchClick(onSureClick, it) }
        val tvContent: TextView = findViewById(R.id.tv_content)
        tvContent.text = content
        val notebookDeleteCancel = findViewById<TextView>(R.id.notebook_delete_cancel)
        val onCancelClick: (TextView) -> Unit = { this.dismiss() }
        notebookDeleteCancel.setOnClickListener { PermissionRequester.dispatchClick(onCancelClick, it) }
    }

    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getDismissAnimator(): AnimatorSet? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.notebook_delete_dialog
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    /**
     * Implementations do the actual removal once the user confirms.
     */
    interface DeleteListener {
        fun delete()
    }
}
