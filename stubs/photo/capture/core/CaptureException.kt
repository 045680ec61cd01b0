// Stands in for CameraX's ImageCaptureException (see PhotoCapture.kt).
package photo.capture.core

class CaptureException(message: String, cause: Throwable?) : Exception(message, cause)
