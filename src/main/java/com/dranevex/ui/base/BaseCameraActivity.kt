/*
 * Builds a portrait camera screen and wires its controls to handler objects. onCreate applies the
 * theme and layout, adds the activity to ActivityStack and styles the status bar. It then works
 * through SYXJZTSSDH to store flags, read the launch intent, size the preview, start a background
 * executor and display listener, and bind each control to a throttled RxView click stream. Each
 * click stream passes its event through performOnEvent to a handler built around the same
 * activity, so all handlers share its fields. onDestroy takes the activity back out of
 * ActivityStack, which keeps the list matched with live screens.
 */
package com.dranevex.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Size
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView

import com.gyf.immersionbar.ImmersionBar
import com.hzdj.photo.syxjzt.R
import com.jakewharton.rxbinding.view.RxView
import com.watermark.model.MarkMode
import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import common.storage.KeyValueStore

import app.camera.callback.shooting.BackHandler
import app.camera.callback.shooting.CameraCaptureTask
import app.camera.callback.shooting.ProportionSwitcher
import app.camera.callback.shooting.SwitchCameraHandler
import app.camera.callback.shooting.JigsawToggle
import app.camera.callback.shooting.JigsawReturnHandler
import app.camera.callback.shooting.PalaceHandler
import app.camera.callback.shooting.CancelHandler
import app.camera.callback.shooting.ContinuousHandler
import app.camera.callback.shooting.CameraPermissionHandler
import app.camera.callback.shooting.ContinuousModeUi
import app.camera.callback.shooting.PalaceSelectorUi
import app.camera.callback.shooting.ResetHandler
import app.camera.callback.shooting.UploadHandler
import app.camera.callback.shooting.WeizhiHandler
import app.palace.widget.PalacePopup
import app.location.util.ActivityStack
import app.common.util.TranslucentStatusBarUtil
import app.location.util.performOnEvent

abstract class BaseCameraActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme comes before super.onCreate and setContentView so the inflated views take their
        // attributes from CameraTheme; views already created would not change.
        setTheme(R.style.CameraTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_camera)

        // Any exception from the orientation request is swallowed, so setup goes on and the screen
        // keeps whatever orientation the system gives it.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        // Adding to the shared list is paired with the removal in onDestroy; skipping either side
        // leaves the list out of step with live screens.
        ActivityStack.instance.activities.add(this)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.white)
            .init()

        // The cast makes this base class usable only by SYXJZTSSDH; any other subclass
        // fails here with a ClassCastException before any click handler is bound.
        val cameraActivity = this as SYXJZTSSDH

        // Both flags are overwritten with true each time this screen is created, whatever they
        // held before, so later readers of these keys see true.
        KeyValueStore.put("isedit", true)
        KeyValueStore.put("isFirst", true)
        val topBar = cameraActivity.findViewById<RelativeLayout>(R.id.home_camera_ll_bg)
        TranslucentStatusBarUtil.adjustTopBar(cameraActivity, topBar)
        cameraActivity.markMode = cameraActivity.intent.getParcelableExtra<MarkMode>("markMode")
        cameraActivity.intent.getBooleanExtra("isTake", false)
        cameraActivity.intent.getIntExtra("type", 1)
        // The preview is full screen width and ratio times that width tall, truncated to an int.
        // For example, a width of 1080 with a ratio of 1.5 gives a height of 1620.
        cameraActivity.previewSize = Size(
            cameraActivity.screenWidth(),
            (cameraActivity.ratio * cameraActivity.screenWidth()).toInt()
        )
        cameraActivity.executor = Executors.newSingleThreadExecutor()
        // Passing null for the handler delivers display callbacks on the looper of the calling
        // thread, which is the main thread here.
        cameraActivity.displayManager.registerDisplayListener(cameraActivity.displayListener, null)
        // The post defers adjustPreview to the view's message queue, so it runs after layout has
        // begun rather than inside onCreate, where measured sizes are still zero.
        cameraActivity.findViewById<PreviewView>(R.id.home_camera_previewView)
            .post { cameraActivity.adjustPreview() }
        // The palace popup hands the chosen grid to the PalaceSelectorUi callback.
        cameraActivity.palacePopup = PalacePopup(cameraActivity).apply { callBack = PalaceSelectorUi(cameraActivity) }
        // The cast assumes the preview's parent in the layout is a FrameLayout; any other parent
        // throws ClassCastException here.
        cameraActivity.previewLayoutParams =
            cameraActivity.findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams as FrameLayout.LayoutParams
        // setupPreview is called last in this block so previewSize, executor, palacePopup and
        // previewLayoutParams are already set when it runs.
        cameraActivity.setupPreview()

        // Each button ignores further clicks for the given window after a click
        val backView = cameraActivity.findViewById<ImageView>(R.id.home_camera_image_back)
        val backHandler = BackHandler(cameraActivity)
        // throttleFirst passes the first click and drops the others for the next two seconds, so
        // one press of back runs BackHandler once.
        backView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { performOnEvent(backHandler, it) } }

        val proportionView = cameraActivity.findViewById<TextView>(R.id.home_camera_image_proportion)
        // The window here is only 100 ms, so quick repeated taps on the ratio control still get
        // through.
        val proportionSwitcher = ProportionSwitcher(cameraActivity)
        proportionView.apply { RxView.clicks(this).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe { performOnEvent(proportionSwitcher, it) } }

        val switchView = cameraActivity.findViewById<ImageView>(R.id.home_camera_image_switch)
        val switchCameraHandler = SwitchCameraHandler(cameraActivity)
        switchView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { performOnEvent(switchCameraHandler, it) } }

        val jigsawView = cameraActivity.findViewById<TextView>(R.id.home_camera_image_jigsaw)
        // Uses a 500 ms window.
        val jigsawToggle = JigsawToggle(cameraActivity)
        jigsawView.apply { RxView.clicks(this).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe { performOnEvent(jigsawToggle, it) } }

        val jigsawReturnView = cameraActivity.findViewById<ImageView>(R.id.home_camera_jigsaw_return)
        val jigsawReturnHandler = JigsawReturnHandler(cameraActivity)
        jigsawReturnView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { performOnEvent(jigsawReturnHandler, it) } }

        val palacesView = cameraActivity.findViewById<TextView>(R.id.home_camera_image_palaces)
        val palaceHandler = PalaceHandler(cameraActivity)
        palacesView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { performOnEvent(palaceHandler, it) } }

        val takePictureView = cameraActivity.findViewById<ImageView>(R.id.home_camera_image_take_picture)
        val cameraCaptureTask = CameraCaptureTask(cameraActivity)
        // Capture uses a one second window, so taps during that second are dropped rather than
        // queued as extra shots.
        takePictureView.apply { RxView.clicks(this).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { performOnEvent(cameraCaptureTask, it) } }

        val cancelView = cameraActivity.findViewById<ImageView>(R.id.home_camera_image_cancel)
        val cancelHandler = CancelHandler(cameraActivity)
        cancelView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { performOnEvent(cancelHandler, it) } }

        val continuousView = cameraActivity.findViewById<TextView>(R.id.home_camera_image_continuous)
        val continuousHandler = ContinuousHandler(cameraActivity)
        // The continuous mode control uses a 500 ms window, like the jigsaw toggle.
        continuousView.apply { RxView.clicks(this).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe { performOnEvent(continuousHandler, it) } }

        val tipCloseView = cameraActivity.findViewById<ImageView>(R.id.home_camera_tip_close)
        val continuousModeUi = ContinuousModeUi(cameraActivity)
        // The tip close button feeds ContinuousModeUi, not a handler of its own.
        tipCloseView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { performOnEvent(continuousModeUi, it) } }

        val returnView = cameraActivity.findViewById<TextView>(R.id.home_camera_image_return)
        val resetHandler = ResetHandler(cameraActivity)
        returnView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { performOnEvent(resetHandler, it) } }

        val uploadView = cameraActivity.findViewById<ImageView>(R.id.home_camera_image_upload)
        val uploadHandler = UploadHandler(cameraActivity)
        uploadView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { performOnEvent(uploadHandler, it) } }

        val shuiyinLayout = cameraActivity.findViewById<LinearLayout>(R.id.ll_shuiyin)
        val cameraPermissionHandler = CameraPermissionHandler(cameraActivity)
        // Clicks on the ll_shuiyin layout go to CameraPermissionHandler.
        shuiyinLayout.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { performOnEvent(cameraPermissionHandler, it) } }

        val weizhiLayout = cameraActivity.findViewById<LinearLayout>(R.id.ll_weizhi_nom)
        val weizhiHandler = WeizhiHandler(cameraActivity)
        weizhiLayout.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { performOnEvent(weizhiHandler, it) } }
    }

    /**
     * super.onDestroy runs first. The contains check makes removal and finish happen only while
     * this activity is still listed, so an activity already removed skips both.
     */
    override fun onDestroy() {
        super.onDestroy()
        val activities = ActivityStack.instance.activities
        if (activities.contains(this)) {
            activities.remove(this)
            finish()
        }
    }
}
