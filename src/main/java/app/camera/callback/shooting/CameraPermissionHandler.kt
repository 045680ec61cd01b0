/*
 * Does nothing when CAMERA is already granted. Otherwise it calls
 * SYXJZTSSDH.requestCameraPermission with REQUEST_CAMERA, so the answer comes back under that
 * code.
 */
package app.camera.callback.shooting

import android.Manifest

import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

import app.checker.permission.PermissionChecker
import app.location.util.Action

/**
 * 水印按钮：没有相机权限时申请权限
 */
class CameraPermissionHandler(val activity: SYXJZTSSDH) : Action {
    override fun perform() {
        if (!PermissionChecker(activity).isGranted(Manifest.permission.CAMERA)) {
            SYXJZTSSDH.requestCameraPermission(activity, SYXJZTSSDH.REQUEST_CAMERA, true)
        }
    }
}
