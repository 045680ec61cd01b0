// Stands in for CameraX's ImageCapture use case. There is no camera device here: takePicture writes a plain JPEG of the target size to the requested output and reports where.
package photo.capture.core

import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.util.Size
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.Executor

class PhotoCapture(val lensFacing: Int, val targetSize: Size) {

    /** Extra facts about the shot; a reversed shot is mirrored left to right. */
    class CaptureMetadata {
        var isReversedHorizontal: Boolean = false
    }

    /** Where the JPEG goes: the file (the callers give no other output). */
    class OutputOptions(
        val file: File?,
        val contentResolver: ContentResolver?,
        val saveCollection: Uri?,
        val contentValues: ContentValues?,
        val outputStream: OutputStream?,
        val metadata: CaptureMetadata
    )

    class SavedResults(val savedUri: Uri?)

    interface OnSavedCallback {
        fun onImageSaved(outputFileResults: SavedResults)
        fun onError(exception: CaptureException)
    }

    /** Takes a picture on [executor] and reports to [callback] there. */
    fun takePicture(options: OutputOptions, executor: Executor, callback: OnSavedCallback) {
        executor.execute {
            val result = try {
                SavedResults(save(options))
            } catch (e: Exception) {
                callback.onError(CaptureException("Saving the picture failed", e))
                return@execute
            }
            callback.onImageSaved(result)
        }
    }

    private fun save(options: OutputOptions): Uri {
        val width = targetSize.width.coerceAtLeast(1)
        val height = targetSize.height.coerceAtLeast(1)
        val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The "scene": the back lens sees grey, the front lens a lighter grey.
        frame.eraseColor(if (lensFacing == LensSelector.FRONT) Color.LTGRAY else Color.DKGRAY)
        val picture = if (options.metadata.isReversedHorizontal) {
            val mirrored = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(mirrored)
            canvas.scale(-1f, 1f, width / 2f, height / 2f)
            canvas.drawBitmap(frame, 0f, 0f, null)
            mirrored
        } else frame
        val file = options.file ?: throw CaptureException("No output file given", null)
        FileOutputStream(file).use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }
}
