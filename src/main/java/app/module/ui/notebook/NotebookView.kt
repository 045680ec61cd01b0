package app.module.ui.notebook

/** The notebook list, told by the editor when its notes changed ("add"). */
interface NotebookView {
    fun onEvent(status: String)
}
