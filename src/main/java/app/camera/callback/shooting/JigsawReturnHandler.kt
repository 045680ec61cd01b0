package app.camera.callback.shooting

import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

import app.location.util.CameraModeHelper

/**
 * 拼图模式的返回按钮：退出拼图模式，与再次点击拼图按钮相同
 */
class JigsawReturnHandler(val activity: SYXJZTSSDH) : CameraModeHelper.OnResetListener {
    override fun onReset() {
        if (activity.isJigsaw) {
            ContinuousModeStarter(activity).start()
        }
    }
}
