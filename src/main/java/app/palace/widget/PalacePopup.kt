/*
 * Builds a popup holding one row of six labelled icons, where entry n stands for grid n. A tap
 * passes n to callBack, if one is set, and then dismisses the popup, so the caller sets callBack
 * before calling show. show drops the row down below the given anchor view.
 */
package app.palace.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.hzdj.photo.syxjzt.R

/**
 * The collage layout chooser: one entry per grid (1..6); a tap reports the grid to [callBack] and
 * closes the popup.
 */
class PalacePopup(activity: Activity) : PopupWindow(
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
) {

    var callBack: OnPalaceChangedListener? = null

    interface OnPalaceChangedListener {
        fun onPalaceChanged(palace: Int)
    }

    init {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.setBackgroundColor(Color.WHITE)
        // 8 dp of padding turned into pixels by the screen density; for example, a density of 2.0
        // gives 16 px on each side.
        val padding = (8 * activity.resources.displayMetrics.density).toInt()
        row.setPadding(padding, padding, padding, padding)
        for (palace in 1..6) {
            val item = TextView(activity)
            // NAMES and ICONS are read at palace - 1 because the grids count from 1. Both arrays
            // must keep six entries in the same order as the loop range.
            item.text = NAMES[palace - 1]
            item.textSize = 11f
            item.setTextColor(Color.DKGRAY)
            item.gravity = Gravity.CENTER
            item.setCompoundDrawablesWithIntrinsicBounds(0, ICONS[palace - 1], 0, 0)
            item.setOnClickListener {
                callBack?.onPalaceChanged(palace)
                dismiss()
            }
            // Width 0 with weight 1 makes the six items share the row's width equally.
            row.addView(item, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        contentView = row
        // Together with the background drawable set below, these let a touch outside the popup
        // close it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    /** Opens the chooser under [anchor]. */
    fun show(anchor: View) {
        showAsDropDown(anchor)
    }

    private companion object {
        val NAMES = arrayOf("上下两格", "四宫格", "左右两格", "三行", "一上两下", "六宫格")
        val ICONS = intArrayOf(
            R.mipmap.ic_camera_palace_1, R.mipmap.ic_camera_palace_2, R.mipmap.ic_camera_palace_3,
            R.mipmap.ic_camera_palace_4, R.mipmap.ic_camera_palace_5, R.mipmap.ic_camera_palace_6
        )
    }
}
