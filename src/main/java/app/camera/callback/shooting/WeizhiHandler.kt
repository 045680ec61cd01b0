/*
 * Serves both as the button action and as the location callback. perform registers this handler
 * with the shared LocationManager and starts a location request. onLocationResult then writes the
 * place into the watermark's location text.
 */
package app.camera.callback.shooting

import android.Manifest
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.appdata.bean.LocationInfo
import com.hzdj.photo.syxjzt.R
import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

import app.checker.permission.PermissionChecker
import app.location.util.LocationManager
import app.location.util.Action

/**
 * 位置按钮：开始定位，定位成功 (state == 1) 后把地点显示在水印的位置一栏。
 * 没有定位权限时先申请，授权后再定位。
 */
class WeizhiHandler(val activity: SYXJZTSSDH) : Action, LocationManager.Callback {
    override fun perform() {
        if (!PermissionChecker(activity).isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                SYXJZTSSDH.REQUEST_LOCATION
            )
            // perform returns right after asking and does not wait for the user's answer; this
            // handler never starts location on this path.
            return
        }
        val locationManager = LocationManager.instance
        // The callback slot is shared, so a handler registered later replaces this one.
        locationManager.callback = this
        locationManager.mLocationClient.startLocation()
    }

    override fun onLocationResult(info: LocationInfo) {
        // Results with any other state, or ones that arrive once the activity is finishing, are
        // dropped.
        if (info.state == 1 && !activity.isFinishing) {
            // Null parts are skipped and repeats are removed before joining with no separator. For
            // example, when province and city are equal, that name appears once, followed by
            // district and aoiName.
            val place = listOfNotNull(info.province, info.city, info.district, info.aoiName).distinct().joinToString("")
            activity.findViewById<TextView>(R.id.home_camera_mark_location).text = place
        }
    }
}
