/*
 * Acts only while isJigsaw is true, so it can leave jigsaw mode but never enter it.
 */
package app.camera.callback.shooting

import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH
import app.location.util.Action


/**
 * 拼图模式的返回按钮：退出拼图模式，与再次点击拼图按钮相同
 */
class JigsawReturnHandler(val activity: SYXJZTSSDH) : Action {
    override fun perform() {
        if (activity.isJigsaw) {
            JigsawToggle(activity).perform()
        }
    }
}
