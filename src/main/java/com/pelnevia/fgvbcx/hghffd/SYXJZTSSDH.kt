package com.pelnevia.fgvbcx.hghffd

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.net.Uri
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.dranevex.ui.base.BaseCameraActivity
import com.hzdj.photo.syxjzt.R
import com.watermark.model.MarkMode

import java.util.concurrent.ExecutorService

import common.util.ToastUtils
import photo.capture.core.LensSelector
import photo.capture.core.PhotoCapture
import timer.repeat.core.RepeatTimer
import timer.repeat.core.TimerState

import app.camera.callback.shooting.CameraReadyAction
import app.camera.callback.shooting.CameraRefreshAction
import app.camera.callback.shooting.WeizhiHandler
import app.checker.permission.PermissionChecker
import app.palace.widget.PalacePopup

/**
 * 水印相机拍摄页。BaseCameraActivity 建好界面并绑定按钮，这里保存拍摄状态并调整预览。
 */
class SYXJZTSSDH : BaseCameraActivity() {

    /** 水印样式，由打开本页的 Intent 带入 */
    var markMode: MarkMode? = null

    /** Preview height / width for 3:4 (the starting ratio) and 9:16. */
    val ratioShort = 4.0 / 3.0
    val ratioTall = 16.0 / 9.0
    val ratio = ratioShort

    /** Size of the camera area; the preview fills it in single mode. */
    var previewSize = Size(0, 0)

    /** The preview's own layout params, moved from cell to cell in collage mode. */
    var previewLayoutParams: FrameLayout.LayoutParams? = null

    /** Runs the captures and their save callbacks, one at a time. */
    lateinit var executor: ExecutorService

    val displayManager: DisplayManager by lazy { getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }

    /** Rebinds the camera when the preview's display changes (e.g. it rotates). */
    val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}

        override fun onDisplayRemoved(displayId: Int) {}

        override fun onDisplayChanged(displayId: Int) {
            if (displayId == findViewById<PreviewView>(R.id.home_camera_previewView).display?.displayId) {
                CameraRefreshAction(this@SYXJZTSSDH).invoke()
            }
        }
    }

    /** 宫格选择框 */
    var palacePopup: PalacePopup? = null

    var imageCapture: PhotoCapture? = null

    var lensFacing = LensSelector.BACK

    /** Shots per press: 1, 5 or 10. */
    var shootingMode = 1

    var isJigsaw = false

    /** 0 single photo, 1..6 the collage grids. */
    var jigsawMode = 0

    /** Cells of the current collage already filled. */
    var shootStep = 0

    /** 0 previewing, 1 photo shown, 2 burst running, 3 collage under way. */
    var captureState = 0

    /** Where the last shot was saved. */
    var imageSource: Uri? = null

    /** Burst timer: one shot every period ms. */
    val captureTimer = RepeatTimer(300L)

    /** The camera area: the preview's parent, sized to previewSize. */
    val containerView: FrameLayout get() = findViewById(R.id.home_camera_container)

    /** The collage grid being filled, or null in single mode. */
    var imageContainer: View? = null

    private val viewCache = HashMap<Int, View?>()

    fun findCachedViewById(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id).also { viewCache[id] = it }
    }

    fun screenWidth(): Int = resources.displayMetrics.widthPixels

    /** Fits the camera area to previewSize once the preview is on screen. */
    fun adjustPreview() {
        updateLayout()
    }

    /** First set-up: lays out the camera area and opens the camera, or asks for the permission. */
    fun setupPreview() {
        updateLayout()
        CameraReadyAction(this).invoke()
    }

    /** Gives the camera area the size previewSize and puts the preview in place for the mode. */
    fun updateLayout() {
        val area = containerView
        val params = area.layoutParams
        params.width = previewSize.width
        params.height = previewSize.height
        area.layoutParams = params
        refreshPalaces()
    }

    /** (Re)opens the camera with the current lens; without the camera permission there is none. */
    fun bindCamera() {
        imageCapture = if (PermissionChecker(this).isGranted(Manifest.permission.CAMERA)) {
            PhotoCapture(lensFacing, previewSize)
        } else {
            null
        }
    }

    /** Back to the preview with the capture controls, and the collage grid (if any) empty. */
    fun refreshViews() {
        restoreControls()
        refreshPalaces()
    }

    /** Leaves the result view: the shot is dropped and the preview shown again. */
    fun resetCamera() {
        imageSource = null
        refreshViews()
    }

    /**
     * Shows the empty grid of jigsawMode in the camera area and puts the preview on its first
     * cell (sizes as ImageCaptureHandler uses them); single mode gives the preview the whole area.
     */
    fun refreshPalaces() {
        shootStep = 0
        val host = findViewById<FrameLayout>(R.id.home_camera_jigsaw_content)
        host.removeAllViews()
        imageContainer = null
        val width = previewSize.width
        val height = previewSize.height
        val params = previewLayoutParams ?: return
        params.topMargin = 0
        params.gravity = Gravity.TOP or Gravity.START
        val grid = when (jigsawMode) {
            1 -> { params.width = width; params.height = height / 2; R.layout.camera_palace_1 }
            2 -> { params.width = width / 2; params.height = height / 2; R.layout.camera_palace_2 }
            3 -> { params.width = width / 2; params.height = height; R.layout.camera_palace_3 }
            4 -> { params.width = width; params.height = height / 3; R.layout.camera_palace_4 }
            5 -> { params.width = width; params.height = height / 2; R.layout.camera_palace_5 }
            6 -> { params.width = width / 2; params.height = height / 3; R.layout.camera_palace_6 }
            else -> {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                0
            }
        }
        if (grid != 0) {
            val view = layoutInflater.inflate(grid, host, false)
            host.addView(view)
            imageContainer = view
        }
        findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = params
    }

    /** The capture controls of the current modes, with the preview in front and no result shown. */
    internal fun restoreControls() {
        captureState = 0
        val plain = !isJigsaw && shootingMode == 1
        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
        Glide.with(this).clear(findViewById<ImageView>(R.id.home_camera_image_show))
        for (id in intArrayOf(
            R.id.home_camera_image_back, R.id.home_camera_image_proportion, R.id.home_camera_image_switch,
            R.id.home_camera_image_take_picture, R.id.home_camera_left_all
        )) {
            findViewById<View>(id).visibility = View.VISIBLE
        }
        for (id in intArrayOf(R.id.ll_shuiyin, R.id.ll_weizhi, R.id.home_camera_mark)) {
            findViewById<View>(id).visibility = if (plain) View.VISIBLE else View.GONE
        }
        findViewById<View>(R.id.home_camera_tip_continuous).visibility =
            if (!isJigsaw && shootingMode != 1) View.VISIBLE else View.GONE
        for (id in intArrayOf(
            R.id.home_camera_image_cancel, R.id.home_camera_complete_all, R.id.home_camera_image_return,
            R.id.home_camera_image_upload
        )) {
            findViewById<View>(id).visibility = View.GONE
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        if (!granted) return
        when (requestCode) {
            REQUEST_CAMERA -> bindCamera()
            REQUEST_LOCATION -> WeizhiHandler(this).perform()
        }
    }

    override fun onDestroy() {
        stopCapture(this)
        palacePopup?.dismiss()
        displayManager.unregisterDisplayListener(displayListener)
        if (this::executor.isInitialized) executor.shutdown()
        super.onDestroy()
    }

    companion object {
        const val REQUEST_CAMERA = 0
        const val REQUEST_LOCATION = 1

        /** Asks for the camera permission; [showTip] first says why (for a tap that needs it). */
        fun requestCameraPermission(activity: SYXJZTSSDH, requestCode: Int, showTip: Boolean) {
            if (showTip) ToastUtils.show("请允许使用相机权限")
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), requestCode)
        }

        /** Opens the camera, or asks for the permission when it is missing. */
        fun onCameraReady(activity: SYXJZTSSDH) {
            if (PermissionChecker(activity).isGranted(Manifest.permission.CAMERA)) {
                activity.bindCamera()
            } else {
                requestCameraPermission(activity, REQUEST_CAMERA, false)
            }
        }

        fun restartCamera(activity: SYXJZTSSDH) {
            activity.bindCamera()
        }

        /** Stops the burst timer and clears it, so the next press can start a new one. */
        fun stopCapture(activity: SYXJZTSSDH) {
            activity.captureTimer.timer?.cancel()
            activity.captureTimer.timer = null
            activity.captureTimer.state = TimerState.STOP
        }

        fun showPreview(activity: SYXJZTSSDH) {
            activity.restoreControls()
        }
    }
}
