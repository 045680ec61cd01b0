package app.camera.callback.shooting

import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

import app.location.util.CameraModeHelper

class ResetHandler(val activity: SYXJZTSSDH): CameraModeHelper.OnResetListener {
    /**
     * Capture is stopped first, so none is running when resetCamera() is called.
     */
    override fun onReset() {
        SYXJZTSSDH.stopCapture(activity)
        activity.resetCamera()
    }

}
