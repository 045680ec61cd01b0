/*
 * Each call moves the activity's shootingMode one step around the cycle 1 → 5 → 10 → 1 and updates
 * the screen to match. The continuous-shot button icon, the tip banner and its label, and the
 * ll_shuiyin, ll_weizhi and home_camera_mark views are all set for the new mode. The class is a
 * plain () -> Unit, so it can be handed to anything that runs a no-argument action. It shares
 * state only through the activity: shootingMode, captureTimer.callback and the views. A
 * shootingMode outside 1, 5 and 10 falls through to the empty else and changes nothing.
 */
package app.camera.callback.shooting

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.hzdj.photo.syxjzt.R
import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

/**
 * 连拍模式更新器
 */
class ContinuousModeUpdater(private val activity: SYXJZTSSDH): () -> Unit {
    /**
     * 在单拍、5张连拍、10张连拍之间循环切换
     */
    override fun invoke() {
        // The current value chooses the next one: 1 goes to 5, 5 goes to 10 and 10 goes to 1, so
        // three calls bring the mode back to where it started.
        when (activity.shootingMode) {
            5 -> {
                activity.shootingMode = 10
                // This installs a new ContinuousShotCallback and replaces the one set when the
                // mode entered 5.
                activity.captureTimer.callback = ContinuousShotCallback(activity)
                val drawable = activity.resources.getDrawable(R.mipmap.ic_camera_continuous_10, null)
                // setCompoundDrawables draws nothing for a drawable without bounds, so each icon
                // first gets bounds from its minimum size.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                val continuousView = activity.findViewById<TextView>(R.id.home_camera_image_continuous)
                continuousView.setCompoundDrawables(null, drawable, null, null)
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = "10张连拍模式"
                // Both continuous modes hide these three views, and returning to single shot shows
                // them again.
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
            }
            10 -> {
                // Going back to single shot leaves captureTimer.callback as it is. Only the mode,
                // icon, tip and overlays change.
                activity.shootingMode = 1
                // The drawable and cleared tip match what JigsawToggle sets for single
                // shot, so changes must be made in both places.
                val drawable = activity.resources.getDrawable(R.mipmap.ic_camera_single, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                val continuousView = activity.findViewById<TextView>(R.id.home_camera_image_continuous)
                continuousView.setCompoundDrawables(null, drawable, null, null)
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                // The label is cleared as well as the banner being hidden, so a leftover "10张连拍模式"
                // cannot show when the banner appears again.
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE
            }
            1 -> {
                // JigsawToggle always leaves shootingMode at 1, so the first call after a jigsaw
                // toggle lands here and starts 5-shot mode.
                activity.shootingMode = 5
                activity.captureTimer.callback = ContinuousShotCallback(activity)
                val drawable = activity.resources.getDrawable(R.mipmap.ic_camera_continuous_5, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                val continuousView = activity.findViewById<TextView>(R.id.home_camera_image_continuous)
                continuousView.setCompoundDrawables(null, drawable, null, null)
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = "5张连拍模式"
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
            }
            else -> {}
        }
    }
}
