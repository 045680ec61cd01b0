/*
 * Switches the activity's jigsaw mode on or off, but only when the CAMERA permission is held.
 * perform hands a callback to PermissionRequester. In the callback, a granted permission flips
 * isJigsaw, puts the single-shot icon back on the continuous button and forces shootingMode to 1.
 * One of two view layouts is then applied, and refreshViews runs last. Without the permission it
 * calls SYXJZTSSDH.requestCameraPermission with REQUEST_CAMERA instead. Because shootingMode and
 * the continuous-shot views are shared with ContinuousModeUpdater, each toggle leaves that updater
 * to start its next cycle at 5-shot mode.
 */
package app.camera.callback.shooting

import android.Manifest
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.permission.helper.PermissionRequester
import app.checker.permission.PermissionChecker
import com.hzdj.photo.syxjzt.R
import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH
import app.location.util.Action

/**
 * 拿到相机权限后切换拼图模式，并把拍摄模式重置为单拍
 */
class JigsawToggle(val activity: SYXJZTSSDH) : Action {
    /**
     * 有相机权限时切换拼图模式，否则申请相机权限
     */
    override fun perform() {

        // The camera permission is checked inside the callback. Without CAMERA nothing is
        // toggled and the permission is asked for.
        PermissionRequester.request(activity) {

            // A new PermissionChecker is created on every run, so the grant state is read fresh
            // each time rather than cached.
            val permissionChecker = PermissionChecker(activity)
            if (permissionChecker.isGranted(Manifest.permission.CAMERA)) {
                // The flag is flipped before the branch below, so the branch acts on the new
                // state. If isJigsaw was false, the jigsaw controls are shown now.
                activity.isJigsaw = !activity.isJigsaw
                // The reset to single shot happens in both directions. Any 5- or 10-shot mode is
                // dropped whether jigsaw is being entered or left.
                activity.shootingMode = 1
                var drawable = activity.resources.getDrawable(R.mipmap.ic_camera_single, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                val continuousView = activity.findViewById<TextView>(R.id.home_camera_image_continuous)
                continuousView.setCompoundDrawables(null, drawable, null, null)
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""
                if (activity.isJigsaw) {
                    // jigsawMode is 1 while jigsaw is on and 0 after leaving, and no other value
                    // is set here.
                    activity.jigsawMode = 1
                    drawable = activity.resources.getDrawable(R.mipmap.ic_camera_jigsaw_on, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    val jigsawView = activity.findViewById<TextView>(R.id.home_camera_image_jigsaw)
                    jigsawView.setCompoundDrawables(null, drawable, null, null)
                    // The continuous-shot button is hidden while jigsaw is on and shown again on
                    // exit, so continuous mode cannot be chosen from it during jigsaw.
                    activity.findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.GONE
                    // The first palace icon goes on the palaces view here but back on the jigsaw
                    // view when leaving.
                    drawable = activity.resources.getDrawable(R.mipmap.ic_camera_palace_1, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    val palacesView = activity.findViewById<TextView>(R.id.home_camera_image_palaces)
                    palacesView.setCompoundDrawables(null, drawable, null, null)
                    activity.findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.VISIBLE
                    // The return button only shows during jigsaw mode. The else branch hides it
                    // again.
                    activity.findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                    activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                } else {
                    activity.jigsawMode = 0
                    drawable = activity.resources.getDrawable(R.mipmap.ic_camera_palace_1, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    val jigsawView = activity.findViewById<TextView>(R.id.home_camera_image_jigsaw)
                    jigsawView.setCompoundDrawables(null, drawable, null, null)
                    // This branch undoes each visibility change made by the jigsaw branch, one
                    // view at a time. A view added to one branch needs its opposite setting in the
                    // other.
                    activity.findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
                    activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE
                }
                // refreshViews runs only when the permission is granted, and after both the mode
                // fields and the visibilities are set.
                activity.refreshViews()
            } else {
                // On this path nothing is toggled and no view or mode field changes.
                SYXJZTSSDH.requestCameraPermission(activity, SYXJZTSSDH.REQUEST_CAMERA, true)
            }
        }
    }
}
