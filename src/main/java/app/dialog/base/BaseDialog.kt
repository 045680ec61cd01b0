package app.dialog.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup

/**
 * A centred dialog of a given share of the screen width, built from a layout, with an optional
 * animator pair for showing and dismissing. Subclasses name the layout, ratio and set-up in
 * getLayoutId/getWidthRatio/initView.
 */
abstract class BaseDialog(protected val mContext: Context) : Dialog(mContext) {

    abstract fun getLayoutId(): Int

    open fun getWidthRatio(): Float = 0.8f

    open fun initView() {}

    abstract fun getShowAnimator(): AnimatorSet?

    abstract fun getDismissAnimator(): AnimatorSet?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        initView()
    }

    override fun show() {
        super.show()
        getShowAnimator()?.apply { setTarget(window?.decorView); start() }
    }

    override fun dismiss() {
        val animator = getDismissAnimator() ?: return super.dismiss()
        animator.setTarget(window?.decorView)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = super@BaseDialog.dismiss()
        })
        animator.start()
    }
}
