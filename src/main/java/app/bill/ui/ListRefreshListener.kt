/*
 * When an animation ends, turns load-more and pull-to-refresh back on for the fragment's refresh
 * layout. Unlike HeaderRefreshListener, it leaves the header and footer heights unchanged.
 */
package app.bill.ui

import android.view.animation.Animation
import com.hzdj.photo.syxjzt.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ListRefreshListener constructor(private val owner: MonthBillFragment) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        // Each line looks the layout up again through requireView, which throws if the view is
        // gone.
        owner.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
        owner.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(true)
    }

    override fun onAnimationStart(animation: Animation?) {

    }
}
