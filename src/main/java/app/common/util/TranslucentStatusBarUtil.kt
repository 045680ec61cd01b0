package app.common.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.graphics.ColorUtils
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.OSUtils

/** Top bars drawn under the transparent status bar, and the status bar's own look. */
object TranslucentStatusBarUtil {

    /** Pads the bar by the status bar's height so its content sits below the status bar. */
    fun adjustTopBar(activity: Activity, topBar: View) = ImmersionBar.setTitleBar(activity, topBar)

    fun isMiui(): Boolean = OSUtils.isMIUI()

    fun isFlyme(): Boolean = OSUtils.isFlymeOS()

    fun setMiuiDark(window: Window, dark: Boolean) = setMArgbDark(window, dark)

    fun setFlymeDark(window: Window, dark: Boolean) = setMArgbDark(window, dark)

    /** Dark status bar icons (light bar) when [dark] is true. */
    fun setMArgbDark(window: Window, dark: Boolean) {
        val decor = window.decorView
        val flags = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decor.systemUiVisibility = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    /** Status bar colour [color], darkened towards black by [darkening] (0 = the colour itself). */
    fun setStatusColor(window: Window, color: Int, darkening: Float) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ColorUtils.blendARGB(color, Color.BLACK, darkening)
    }
}
