/*
 * Stops the running capture, then resets the camera through the activity.
 */
package app.camera.callback.shooting

import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH
import app.location.util.Action


class ResetHandler(val activity: SYXJZTSSDH): Action {
    override fun perform() {
        SYXJZTSSDH.stopCapture(activity)
        activity.resetCamera()
    }

}
