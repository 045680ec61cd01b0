/*
 * Each timer tick creates one file in the external cache directory and passes it to takePicture,
 * with ImageSaveHandler given the tick index. Ticks at or past shootingMode, a null imageCapture,
 * or an unusable cache directory skip the tick silently.
 */
package app.camera.callback.shooting

import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

import java.io.File
import java.text.SimpleDateFormat

import photo.capture.core.PhotoCapture
import timer.repeat.core.RepeatTimer

/**
 * 连拍计时器每跳一次拍一张，直到拍满 shootingMode 张；第 i 张由 ImageSaveHandler(activity, file, i) 处理
 */
class ContinuousShotCallback(val activity: SYXJZTSSDH) : RepeatTimer.Callback {
    override fun onTick(tick: Int) {
        if (tick >= activity.shootingMode) return
        val imageCapture = activity.imageCapture ?: return
        val cacheDir = activity.externalCacheDir
        if (cacheDir == null || !cacheDir.exists() || !cacheDir.isDirectory) return

        // The millisecond timestamp plus the tick index keeps names distinct; for example, tick 2
        // gives a name ending in "-2.jpg".
        val photoFile = File(cacheDir, SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(System.currentTimeMillis()) + "-" + tick + ".jpg")
        photoFile.createNewFile()
        // If the file could not be created, this shot is skipped instead of being sent to
        // takePicture.
        if (!photoFile.exists()) return

        val outputOptions = PhotoCapture.OutputOptions(photoFile, null, null, null, null, PhotoCapture.CaptureMetadata())
        imageCapture.takePicture(outputOptions, activity.executor, ImageSaveHandler(activity, photoFile, tick))
    }
}
