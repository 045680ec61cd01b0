/*
 * Leaves burst mode: perform resets activity.shootingMode to 1, so the next capture treats index 0
 * as its last shot. It also puts the single-shot icon on the continuous button, hides and clears
 * the burst tip, and shows ll_shuiyin, ll_weizhi and home_camera_mark again.
 */
package app.camera.callback.shooting

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.hzdj.photo.syxjzt.R
import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH
import app.location.util.Action


/**
 * 退出连拍模式事件回调
 */
class ContinuousModeUi(val activity: SYXJZTSSDH): Action {
    override fun perform() {
        //连拍张数恢复为1
        activity.shootingMode = 1
        val drawable = activity.resources.getDrawable(R.mipmap.ic_camera_single, null)
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        activity.findViewById<TextView>(R.id.home_camera_image_continuous)
            .setCompoundDrawables(null, drawable, null, null)
        activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
        activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).setText("")
        activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
        activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE
    }

}
