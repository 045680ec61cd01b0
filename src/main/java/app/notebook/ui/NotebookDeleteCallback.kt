/*
 * Deletes the activity's current notebook from storage, sends an "add" event to the result
 * listener, then closes the activity.
 */
package app.notebook.ui

import com.pelnevia.fgvbcx.peeres.AddNotebookActivity

class NotebookDeleteCallback(private val activity: AddNotebookActivity) : NotebookDeleteDialog.DeleteListener {
    override fun delete() {
        val currentNotebook = AddNotebookActivity.currentNotebook!!
        NotebookStore.removeNotebook(currentNotebook)
        AddNotebookActivity.resultListener?.onEvent("add")
        activity.finish()
    }
}
