/*
 * When an animation ends, turns pull-to-refresh and load-more back on for the fragment's refresh
 * layout and sets the header and footer heights to 100. Start and repeat events do nothing.
 */
package app.bill.ui

import android.view.animation.Animation
import com.hzdj.photo.syxjzt.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class HeaderRefreshListener constructor(private val owner: MonthBillFragment) : Animation.AnimationListener {

    override fun onAnimationRepeat(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation) {
        // requireView throws if the fragment has no view when the animation ends.
        owner.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(true)
        owner.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
        owner.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setHeaderHeight(100f)
        owner.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setFooterHeight(100f)
    }

    override fun onAnimationStart(animation: Animation) {

    }
}
