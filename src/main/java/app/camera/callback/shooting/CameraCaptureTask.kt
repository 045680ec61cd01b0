/*
 * Handles the shutter press on the camera screen once camera permission is granted. In single-shot
 * mode it creates an empty JPEG in the external cache and passes that file to ImageCaptureHandler,
 * with the capture writing into it. In any other mode it hides the shooting controls, shows the
 * cancel button and starts a fixed-rate timer that drives repeated captures. That timer lives on
 * the activity's captureTimer, whose timer and state fields are shared with the code that stops
 * it. A new timer starts only while timer is null and state is not START.
 */
package app.camera.callback.shooting

import android.Manifest
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.checker.permission.PermissionChecker
import common.storage.KeyValueStore
import com.hzdj.photo.syxjzt.R
import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH
import java.io.File
import java.text.SimpleDateFormat
import java.util.Timer

import photo.capture.core.LensSelector
import photo.capture.core.PhotoCapture
import timer.repeat.core.CaptureTimerTask
import timer.repeat.core.TimerState
import app.location.util.Action

/**
 * Takes a photo when shootingMode is 1, otherwise starts continuous shooting. Without camera
 * permission it only requests the permission.
 */
internal class CameraCaptureTask(private val cameraActivity: SYXJZTSSDH) : Action {
    override fun perform() {
        // A fresh PermissionChecker is built on every press, so the check always reflects the
        // current grant state.
        if (PermissionChecker(cameraActivity).isGranted(Manifest.permission.CAMERA)) {
            if (cameraActivity.shootingMode == 1) {
                // A missing imageCapture throws, unlike the cache and file checks below, which
                // just return without capturing.
                val imageCapture = cameraActivity.imageCapture ?: throw IllegalStateException("Camera initialization failed.")

                val metadata = PhotoCapture.CaptureMetadata()
                // The flag is the inverse of the camera_mirror preference, and only its default
                // differs by lens. With no stored value, the front lens gives false and the back
                // lens gives true.
                metadata.isReversedHorizontal = (if (cameraActivity.lensFacing == LensSelector.FRONT) !KeyValueStore.prefs.getBoolean("camera_mirror", true) else !KeyValueStore.prefs.getBoolean("camera_mirror", false))

                // Millisecond precision keeps the names of two shots taken within the same second
                // distinct.
                val formatter = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")
                val photoPath: StringBuilder

                val cacheDir = cameraActivity.externalCacheDir
                // If the external cache is unavailable or not a directory, the press ends silently
                // with no capture.
                if (cacheDir == null || !cacheDir.exists() || !cacheDir.isDirectory) return

                photoPath = StringBuilder()
                photoPath.append(cacheDir.absolutePath)
                photoPath.append("/")
                photoPath.append(formatter.format(System.currentTimeMillis()))
                photoPath.append(".jpg")
                val photoFile = File(photoPath.toString())
                // createNewFile returns false rather than failing when the name already exists, so
                // the exists check below is what decides whether capture goes ahead.
                photoFile.createNewFile()

                // The capture only runs once a file is actually present at the path.
                if (!photoFile.exists()) return

                val outputOptions = PhotoCapture.OutputOptions(photoFile, null, null, null, null, metadata)
                // The callback receives the same file that the capture writes into. It runs on
                // executor, not necessarily the UI thread.
                imageCapture.takePicture(outputOptions, cameraActivity.executor, ImageCaptureHandler(cameraActivity, photoFile))
            } else {
                // Continuous shooting: hide the controls and start the repeating capture timer
                cameraActivity.captureState = 2
                (cameraActivity.findCachedViewById(R.id.home_camera_image_back) as ImageView).visibility = View.GONE
                (cameraActivity.findCachedViewById(R.id.home_camera_image_proportion) as TextView).visibility = View.GONE
                (cameraActivity.findCachedViewById(R.id.home_camera_image_switch) as ImageView).visibility = View.GONE
                (cameraActivity.findCachedViewById(R.id.home_camera_left_all) as LinearLayout).visibility = View.GONE
                (cameraActivity.findCachedViewById(R.id.home_camera_image_take_picture) as ImageView).visibility = View.GONE
                (cameraActivity.findCachedViewById(R.id.ll_shuiyin) as LinearLayout).visibility = View.GONE
                (cameraActivity.findCachedViewById(R.id.ll_weizhi) as LinearLayout).visibility = View.GONE
                (cameraActivity.findCachedViewById(R.id.home_camera_mark) as FrameLayout).visibility = View.GONE
                (cameraActivity.findCachedViewById(R.id.home_camera_complete_all) as RelativeLayout).visibility = View.GONE
                (cameraActivity.findCachedViewById(R.id.home_camera_tip_continuous) as LinearLayout).visibility = View.GONE
                (cameraActivity.findCachedViewById(R.id.home_camera_image_cancel) as ImageView).visibility = View.VISIBLE

                // Both conditions must hold, so repeated presses while a timer runs do not stack
                // extra timers.
                if (cameraActivity.captureTimer.timer == null && cameraActivity.captureTimer.state != TimerState.START) {
                    cameraActivity.captureTimer.timer = Timer()
                    // A delay of 0 runs the first capture immediately. Later runs follow every
                    // captureTimer.period milliseconds, measured from the scheduled start times.
                    cameraActivity.captureTimer.timer!!.scheduleAtFixedRate(CaptureTimerTask(cameraActivity.captureTimer), 0L, cameraActivity.captureTimer.period)
                    // Marking START here is what the guard above checks on the next press.
                    cameraActivity.captureTimer.state = TimerState.START
                }
            }
        } else {
            SYXJZTSSDH.requestCameraPermission(cameraActivity, SYXJZTSSDH.REQUEST_CAMERA, true)
        }
    }
}
