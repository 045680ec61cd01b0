/*
 * Shows a delete-confirmation dialog at 0.8 of the width, with no show or dismiss animator.
 * Tapping delete calls deleteListener if one is set and then closes the dialog. Tapping cancel
 * only closes it.
 */
package app.bill.ui

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.hzdj.photo.syxjzt.R
import app.dialog.base.BaseDialog
import app.permission.helper.PermissionRequester

class DeleteBillDialog(val activity: Activity) : BaseDialog(activity) {

    /**
     * If this is left null, the delete button just closes the dialog.
     */
    var deleteListener: Action? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_delete_bill
    }

    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getDismissAnimator(): AnimatorSet? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun initView() {
        // Show the ad slot in the dialog's container view
        PermissionRequester.show(activity, findViewById<FrameLayout>(R.id.fl_debill_container))

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            deleteListener?.delete()
            dismiss()
        }
    }

    /**
     * Implemented by the caller to remove the bill when the user confirms.
     */
    interface Action {
        fun delete()
    }
}
