/*
 * Finishing the passed activity is the whole action; nothing is saved beforehand.
 */
package app.camera.callback.shooting

import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH
import app.location.util.Action


/**
 * 返回按钮：关闭相机页
 */
class BackHandler(val activity: SYXJZTSSDH) : Action {
    override fun perform() {
        activity.finish()
    }
}
