package app.camera.callback.shooting

import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH
import app.location.util.Action


/**
 * 取消连拍：停止连拍计时器并回到预览
 */
class CancelHandler(val activity: SYXJZTSSDH) : Action {
    override fun perform() {
        SYXJZTSSDH.stopCapture(activity)
        // Shots already under way still report (and hide the preview): show it after them.
        activity.executor.execute { activity.runOnUiThread { SYXJZTSSDH.showPreview(activity) } }
    }
}
