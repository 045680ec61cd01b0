package app.camera.callback.shooting

import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

import app.location.util.CameraModeHelper

/**
 * 返回按钮：关闭相机页
 */
class BackHandler(val activity: SYXJZTSSDH) : CameraModeHelper.OnResetListener {
    override fun onReset() {
        activity.finish()
    }
}
