package app.permission.helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The gate in front of the app's actions and the ad slots beside them. No ad network is linked
 * in, so every slot stays empty and every gated action runs, on the main thread.
 */
object PermissionRequester {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun request(activity: Activity, action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }

    /** Ad slot calls: the container is left empty. */
    fun show(activity: Activity, container: FrameLayout) {
        container.removeAllViews()
    }

    /** A click on an ad-wrapped button runs the button's own action. */
    fun dispatchClick(action: (TextView) -> Unit, view: View) {
        action(view as TextView)
    }
}
