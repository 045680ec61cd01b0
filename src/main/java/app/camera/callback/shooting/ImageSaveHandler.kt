package app.camera.callback.shooting

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView

import androidx.camera.view.PreviewView

import com.bumptech.glide.Glide
import com.hzdj.photo.syxjzt.R
import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

import java.io.File

import photo.capture.core.PhotoCapture
import photo.capture.core.CaptureException
import common.util.ToastUtils

import app.location.util.UriUtils

/**
 * 拍照结果回调
 */
class ImageSaveHandler(val activity: SYXJZTSSDH, val file: File, val index: Int) : PhotoCapture.OnSavedCallback {
    /**
     * Failures are logged. When the last shot fails, the burst still ends as after a save: the
     * capture stops, a toast says the save failed and the preview comes back.
     */
    override fun onError(exception: CaptureException) {
        exception.printStackTrace()
        if (index == activity.shootingMode - 1) {
            activity.runOnUiThread {
                SYXJZTSSDH.stopCapture(activity)
                ToastUtils.show("保存失败")
                SYXJZTSSDH.showPreview(activity)
            }
        }
    }

    override fun onImageSaved(outputFileResults: PhotoCapture.SavedResults) {
        //更新后的图片uri
        activity.imageSource = outputFileResults.savedUri ?: Uri.fromFile(file)
        // View changes go through runOnUiThread so they run on the main thread whichever thread
        // delivers this callback.
        activity.runOnUiThread {
            activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.INVISIBLE
            Glide.with(activity).load(activity.imageSource).into(activity.findViewById<ImageView>(R.id.home_camera_image_show))
        }
        //更新相册
        val filePath = UriUtils.getFilePath(activity, activity.imageSource)
        activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath")))

        //最后一张保存后提示已保存到相册
        if (index == activity.shootingMode - 1){
            // index counts from 0, so with shootingMode = 3 only the handler built with index 2
            // reaches here.
            activity.runOnUiThread {
                SYXJZTSSDH.stopCapture(activity)
                ToastUtils.show("已保存到相册")
                SYXJZTSSDH.showPreview(activity)
            }
        }
    }
}
