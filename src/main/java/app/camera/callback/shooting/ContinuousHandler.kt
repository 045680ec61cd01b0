/*
 * Hands a new ContinuousModeUpdater to PermissionRequester.request, which decides whether and when
 * it runs. This class changes no state itself.
 */
package app.camera.callback.shooting

import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

import app.permission.helper.PermissionRequester
import app.location.util.Action

/**
 * 连拍按钮：经过 PermissionRequester 后切换连拍张数
 */
class ContinuousHandler(val activity: SYXJZTSSDH) : Action {
    override fun perform() {
        PermissionRequester.request(activity, ContinuousModeUpdater(activity))
    }
}
