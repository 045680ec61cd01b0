/*
 * With jigsawMode 0 the file path comes from imageSource. Any other value renders imageContainer
 * into a new JPEG instead. The path is then passed to the media scanner and a toast confirms the
 * save. A null at any step ends perform quietly, with no toast.
 */
package app.camera.callback.shooting

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View

import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat

import common.util.ToastUtils

import app.location.util.UriUtils
import app.location.util.Action

/**
 * 保存按钮：把显示的结果（单张照片，或画成一张图的拼图）存入相册，并提示已保存到相册
 */
class UploadHandler(val activity: SYXJZTSSDH) : Action {
    override fun perform() {
        val filePath = if (activity.jigsawMode == 0) {
            UriUtils.getFilePath(activity, activity.imageSource)
        } else {
            // The inner return leaves perform when there is no container; a null result from
            // saveCollage is caught by the outer elvis.
            saveCollage(activity.imageContainer ?: return)
        } ?: return
        //更新相册
        activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath")))
        ToastUtils.show("已保存到相册")
    }

    /** Draws the filled collage grid into a JPEG next to the shots; its path, or null. */
    private fun saveCollage(grid: View): String? {
        val cacheDir = activity.externalCacheDir
        // A grid that has not been laid out has zero size, and createBitmap rejects a zero size,
        // so null is returned instead.
        if (cacheDir == null || grid.width == 0 || grid.height == 0) return null
        val bitmap = Bitmap.createBitmap(grid.width, grid.height, Bitmap.Config.ARGB_8888)
        grid.draw(Canvas(bitmap))
        val file = File(cacheDir, "collage-" + SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(System.currentTimeMillis()) + ".jpg")
        // Compresses at quality 90 of 100. The use block closes the stream even if compress
        // throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }
}
