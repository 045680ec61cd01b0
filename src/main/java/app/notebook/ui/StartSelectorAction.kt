/*
 * When invoked, opens the image picker for a result with request code 9000, which comes back to
 * the activity's onActivityResult.
 */
package app.notebook.ui

import android.content.Intent
import com.pelnevia.fgvbcx.peeres.AddNotebookActivity
import com.pelnevia.fgvbcx.peeres.ImagePickerActivity

class StartSelectorAction(private val activity: AddNotebookActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivityForResult(Intent(activity, ImagePickerActivity::class.java), 9000)
    }
}
