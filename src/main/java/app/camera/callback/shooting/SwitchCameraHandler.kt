/*
 * Flips lensFacing between FRONT and BACK, treating any non-FRONT value as FRONT's opposite. It
 * then calls bindCamera so the new lens takes effect.
 */
package app.camera.callback.shooting

import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

import photo.capture.core.LensSelector
import app.location.util.Action


/**
 * 切换前后摄像头，并重新绑定相机
 */
class SwitchCameraHandler(val activity: SYXJZTSSDH) : Action {
    override fun perform() {
        activity.lensFacing = if (activity.lensFacing == LensSelector.FRONT) LensSelector.BACK else LensSelector.FRONT
        activity.bindCamera()
    }
}
