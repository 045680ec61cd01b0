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
import app.camera.callback.shooting.ContinuousModeStarter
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
import app.location.util.ClickUtil
import app.common.util.TranslucentStatusBarUtil

abstract class BaseCameraActivity : AppCompatActivity(){


    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so that the views inflated
        // afterwards use it.
        setTheme(R.style.CameraTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_camera)

        // Any exception from locking the orientation is ignored, so the activity still starts in
        // whatever orientation the system gives it.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        // This adds the activity to the shared list; onDestroy removes it again.
        ActivityStack.Holder.instance.activities.add(this)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.white)
            .init()

        val activity  = this
 
            // The cast makes this base class usable only by SYXJZTSSDH; any other subclass
            // fails here with a ClassCastException before any click handler is bound.
            val _context: SYXJZTSSDH = activity as SYXJZTSSDH

                    // Both flags are reset to true every time this screen is created.
                    KeyValueStore.put("isedit", true)
                    KeyValueStore.put("isFirst", true)
                    val _hollowStubNotebook =
                    _context.findViewById<RelativeLayout>(R.id.home_camera_ll_bg)
                    TranslucentStatusBarUtil.adjustTopBar(_context, _hollowStubNotebook)
                        _context.markMode =
                            _context.intent.getParcelableExtra<MarkMode>("markMode")
                        _context.intent.getBooleanExtra("isTake", false)
                        _context.intent.getIntExtra("type", 1)
                        // The preview is full screen width, and its height is that width times
                        // ratio, truncated. For example, a width of 1080 and a ratio of 1.5 give a
                        // 1080 x 1620 preview.
                        _context.previewSize = Size(
                            _context.screenWidth(),
                            (_context.ratio * _context.screenWidth()).toInt()
                        )
                        // A single-thread executor runs submitted tasks one at a time, in
                        // submission order.
                        _context.executor = Executors.newSingleThreadExecutor()
                        // With a null handler, display callbacks arrive on the calling thread's
                        // looper, which here is the main thread.
                        _context.displayManager.registerDisplayListener(_context.displayListener, null)
                        // adjustPreview is posted to the view's message queue, so it runs after
                        // onCreate returns rather than during it.
                        _context.findViewById<PreviewView>(R.id.home_camera_previewView)
                            .post { _context.adjustPreview() }
 // Permission results from this helper are delivered to the PalaceSelectorUi callback.
 run { _context.permissionHandler = PalacePopup(_context).apply { callBack = PalaceSelectorUi(_context) }
                                 ;  }
                        // This cast holds only while the PreviewView's parent in the layout is a
                        // FrameLayout.
                        _context.previewLayoutParams =
                            _context.findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams as FrameLayout.LayoutParams
                        // This runs after previewSize, executor and previewLayoutParams have all
                        // been assigned above.
                        _context.setupPreview()

    // Each button ignores further clicks for the given window after a click
   val backView = _context.findViewById<ImageView>(R.id.home_camera_image_back)

                                                val _BackHandler = BackHandler(_context)
    backView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickUtil.handleClick(_BackHandler, it) } }

                val proportionView = _context.findViewById<TextView>(R.id.home_camera_image_proportion)

                                                val _ProportionSwitcher = ProportionSwitcher(_context)
    // The window here is only 100 ms, so quick repeated taps on the ratio control still get
    // through. It goes through handleClickAlt rather than handleClick.
    proportionView.apply { RxView.clicks(this).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe { ClickUtil.handleClickAlt(_ProportionSwitcher, it) } }

                val switchView = _context.findViewById<ImageView>(R.id.home_camera_image_switch)

                                                val _SwitchCameraHandler = SwitchCameraHandler(_context)
    switchView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickUtil.handleClick(_SwitchCameraHandler, it) } }

                val jigsawView = _context.findViewById<TextView>(R.id.home_camera_image_jigsaw)

                                                val _ContinuousModeStarter = ContinuousModeStarter(_context)
    // Uses a 500 ms window and handleClickAlt.
    jigsawView.apply { RxView.clicks(this).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe { ClickUtil.handleClickAlt(_ContinuousModeStarter, it) } }

                val jigsawReturnView = _context.findViewById<ImageView>(R.id.home_camera_jigsaw_return)

                                                val _JigsawReturnHandler = JigsawReturnHandler(_context)
    jigsawReturnView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickUtil.handleClick(_JigsawReturnHandler, it) } }

                    val palacesView = _context.findViewById<TextView>(R.id.home_camera_image_palaces)

                    val _PalaceHandler = PalaceHandler(_context)
                    palacesView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickUtil.handleClick(_PalaceHandler, it) } }


                val takePictureView = _context.findViewById<ImageView>(R.id.home_camera_image_take_picture)
                                                val _CameraCaptureTask = CameraCaptureTask(_context)
    // Taps within 1 s of an accepted capture tap are dropped, so at most one capture starts per
    // second.
    takePictureView.apply { RxView.clicks(this).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { ClickUtil.handleClickAlt(_CameraCaptureTask, it) } }
                val cancelView = _context.findViewById<ImageView>(R.id.home_camera_image_cancel)

                                                val _CancelHandler = CancelHandler(_context)
    cancelView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickUtil.handleClick(_CancelHandler, it) } }

                val continuousView = _context.findViewById<TextView>(R.id.home_camera_image_continuous)
                                                val _ContinuousHandler = ContinuousHandler(_context)
    continuousView.apply { RxView.clicks(this).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe { ClickUtil.handleClickAlt(_ContinuousHandler, it) } }

                val tipCloseView = _context.findViewById<ImageView>(R.id.home_camera_tip_close)

                                                val _ContinuousModeUi = ContinuousModeUi(_context)
    tipCloseView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickUtil.handleClick(_ContinuousModeUi, it) } }

                val returnView = _context.findViewById<TextView>(R.id.home_camera_image_return)

                                                val _ResetHandler = ResetHandler(_context)
    returnView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickUtil.handleClick(_ResetHandler, it) } }

                val uploadView = _context.findViewById<ImageView>(R.id.home_camera_image_upload)
                                                val _UploadHandler = UploadHandler(_context)
    uploadView.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickUtil.handleClick(_UploadHandler, it) } }

                val shuiyinLayout = _context.findViewById<LinearLayout>(R.id.ll_shuiyin)

                                                val _CameraPermissionHandler = CameraPermissionHandler(_context)
    shuiyinLayout.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickUtil.handleClick(_CameraPermissionHandler, it) } }

                val weizhiLayout = _context.findViewById<LinearLayout>(R.id.ll_weizhi_nom)

                                                val _WeizhiHandler = WeizhiHandler(_context)
    weizhiLayout.apply { RxView.clicks(this).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickUtil.handleClick(_WeizhiHandler, it) } }

    }

    /**
     * The activity is removed from the shared list only if it is still there, so a later removal
     * finds nothing and skips finish().
     */
    override fun onDestroy() {
        super.onDestroy()
        val activities = ActivityStack.Holder.instance.activities
        if (activities.contains(this)) {
            activities.remove(this)
            finish()
        }
    }
}
