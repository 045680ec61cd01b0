package app.camera.callback.shooting

import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

import app.common.util.ActionRunner
import app.permission.helper.PermissionRequester

/**
 * 连拍按钮：经过 PermissionRequester 后切换连拍张数
 */
class ContinuousHandler(val activity: SYXJZTSSDH) : ActionRunner.Action {
    override fun run() {
        PermissionRequester.request(activity, ContinuousModeUpdater(activity))
    }
}
