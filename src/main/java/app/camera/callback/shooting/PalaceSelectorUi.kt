/*
 * Reacts to a grid choice from PalacePopup. onPalaceChanged stores the chosen type in
 * activity.jigsawMode, asks the activity to redraw through refreshPalaces, then shows the matching
 * icon on the home_camera_image_palaces button. Types 1 to 6 each have their own mipmap icon. Any
 * other value still changes jigsawMode and triggers the refresh, but leaves the old icon in place.
 */
package app.camera.callback.shooting

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.widget.TextView

import com.hzdj.photo.syxjzt.R
import com.pelnevia.fgvbcx.hghffd.SYXJZTSSDH

import app.palace.widget.PalacePopup

class PalaceSelectorUi(val activity: SYXJZTSSDH): PalacePopup.OnPalaceChangedListener {
    /**
     * 九宫格的点击事件回调
     * @param palace [Int] 点击的宫格的类型
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onPalaceChanged(palace: Int) {
        // This is set before the icon switch, so jigsawMode changes even for a type with no branch
        // below, such as 0 or 7.
        activity.jigsawMode = palace
        activity.refreshPalaces()
        // The branches differ only in the mipmap resource. The icon goes in the top slot of the
        // TextView, and the start, end and bottom slots are cleared with null.
        when (palace) {
            1 -> {
                val drawable: Drawable = activity.resources.getDrawable(R.mipmap.ic_camera_palace_1, null)
                // setCompoundDrawables, unlike the intrinsic-bounds variant, draws a drawable
                // using the bounds it already has, so without this call the icon would not show.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(
                    null,
                    drawable,
                    null,
                    null
                )
            }
            2 -> {
                val drawable: Drawable = activity.resources.getDrawable(R.mipmap.ic_camera_palace_2, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(
                    null,
                    drawable,
                    null,
                    null
                )
            }
            // For example, palace = 3 leaves jigsawMode at 3 and puts ic_camera_palace_3 on top of
            // the button.
            3 -> {
                val drawable: Drawable = activity.resources.getDrawable(R.mipmap.ic_camera_palace_3, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(
                    null,
                    drawable,
                    null,
                    null
                )
            }
            4 -> {
                val drawable: Drawable = activity.resources.getDrawable(R.mipmap.ic_camera_palace_4, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(
                    null,
                    drawable,
                    null,
                    null
                )
            }
            5 -> {
                val drawable: Drawable = activity.resources.getDrawable(R.mipmap.ic_camera_palace_5, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(
                    null,
                    drawable,
                    null,
                    null
                )
            }
            6 -> {
                val drawable: Drawable = activity.resources.getDrawable(R.mipmap.ic_camera_palace_6, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(
                    null,
                    drawable,
                    null,
                    null
                )
            }
        }
    }

}
