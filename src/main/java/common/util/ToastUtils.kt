/*
 * Shows a short toast on the app context, so callers need no Activity.
 */
package common.util

import android.widget.Toast
import com.appcore.base.App

object ToastUtils {

    fun show(msg: String) {
        Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
