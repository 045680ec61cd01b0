/*
 * Calls SYXJZTSSDH.restartCamera on the held activity as a no-argument function.
 */
package app.camera.callback.shooting

import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

internal class CameraRefreshAction(private val cameraActivity: SYXJZTSSDH) : () -> Unit {
    override fun invoke() {
        SYXJZTSSDH.restartCamera(cameraActivity)
    }
}
