// Stands in for CameraX's CameraSelector lens-facing constants (see PhotoCapture.kt).
package photo.capture.core

object LensSelector {
    const val FRONT = 0
    const val BACK = 1
}
