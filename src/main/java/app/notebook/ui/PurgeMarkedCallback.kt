package app.notebook.ui

class PurgeMarkedCallback(private val host: NotebookFragment) : NotebookDeleteDialog.DeleteListener {
    override fun delete() {
        // 遍历结果列表，删除标记为marked的条目
        for (i in host.holder?.notebooks!!.indices) {
            if (host.holder?.notebooks!![i].marked) {
                NotebookStore.removeNotebook(host.holder?.notebooks!![i])
            }
        }
        host.refresh()
    }
}
