/*
 * Cycles the camera preview aspect ratio on each press; the work runs inside the callback passed
 * to PermissionRequester.request. The current previewSize height is compared with heights derived
 * from the screen width to pick the next size, and the ratio label text is updated to match.
 * updateLayout and then bindCamera apply the change in that order. Without camera permission, it
 * requests the permission instead.
 */
package app.camera.callback.shooting

import android.Manifest
import android.util.DisplayMetrics
import android.util.Size
import android.widget.RelativeLayout
import android.widget.TextView
import app.checker.permission.PermissionChecker
import app.permission.helper.PermissionRequester
import com.hzdj.photo.syxjzt.R
import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH
import app.location.util.Action

internal class ProportionSwitcher(private val cameraActivity: SYXJZTSSDH) : Action {
    override fun perform() {
        PermissionRequester.request(cameraActivity) {
            // The check runs inside the callback, so it sees the permission state after the
            // request step.
            if (PermissionChecker(cameraActivity).isGranted(Manifest.permission.CAMERA)) {
                // Cycle the preview ratio: 3:4 -> 1:1 -> 9:16 -> full screen -> 3:4
                if (cameraActivity.previewSize.height == (cameraActivity.ratioShort * cameraActivity.screenWidth()).toInt()) {
                    // Equal sides give the square, for example 1080x1080 on a screen 1080 pixels
                    // wide.
                    cameraActivity.previewSize = Size(cameraActivity.screenWidth(), cameraActivity.screenWidth())
                    (cameraActivity.findCachedViewById(R.id.home_camera_image_proportion) as TextView).text = "1:1"
                } else if (cameraActivity.previewSize.height == cameraActivity.screenWidth()) {
                    // toInt truncates the product, and the checks compare against the same
                    // truncated value, so the next press recognises this size.
                    cameraActivity.previewSize = Size(cameraActivity.screenWidth(), (cameraActivity.ratioTall * cameraActivity.screenWidth()).toInt())
                    (cameraActivity.findCachedViewById(R.id.home_camera_image_proportion) as TextView).text = "9:16"
                } else if (cameraActivity.previewSize.height == (cameraActivity.ratioTall * cameraActivity.screenWidth()).toInt()) {
                    val metric = DisplayMetrics()
                    cameraActivity.windowManager.defaultDisplay.getMetrics(metric)
                    (cameraActivity.findCachedViewById(R.id.home_camera_top_all) as RelativeLayout).measure(0, 0)
                    // The full-screen height is the display height minus the top bar's bottom
                    // edge, for example 2340 - 200 = 2140 pixels.
                    cameraActivity.previewSize = Size(cameraActivity.screenWidth(), metric.heightPixels - (cameraActivity.findCachedViewById(R.id.home_camera_top_all) as RelativeLayout).bottom)
                    (cameraActivity.findCachedViewById(R.id.home_camera_image_proportion) as TextView).text = "full"
                } else {
                    // Any height matching none of the branches, including the full-screen height
                    // or an initial size, falls back to 3:4, which closes the cycle.
                    cameraActivity.previewSize = Size(cameraActivity.screenWidth(), (cameraActivity.ratioShort * cameraActivity.screenWidth()).toInt())
                    (cameraActivity.findCachedViewById(R.id.home_camera_image_proportion) as TextView).text = "3:4"
                }
                // The layout is resized first, then the camera is bound again using the new
                // previewSize.
                cameraActivity.updateLayout()
                cameraActivity.bindCamera()
            } else {
                // No camera permission: ask for it.
                SYXJZTSSDH.requestCameraPermission(cameraActivity, SYXJZTSSDH.REQUEST_CAMERA, true)
            }
        }
    }
}
