/*
 * Anchors palacePopup at the palaces button. While the popup is null, the tap does nothing and
 * raises no error.
 */
package app.camera.callback.shooting

import android.view.View

import com.hzdj.photo.syxjzt.R
import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH
import app.location.util.Action


/**
 * 宫格按钮：弹出宫格选择框
 */
class PalaceHandler(val activity: SYXJZTSSDH) : Action {
    override fun perform() {
        activity.palacePopup?.show(activity.findViewById<View>(R.id.home_camera_image_palaces))
    }
}
