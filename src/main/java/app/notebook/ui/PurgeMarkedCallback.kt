/*
 * Removes each checked item in the fragment's adapter from storage, saving once per item, then has
 * the fragment refresh its list.
 */
package app.notebook.ui

import app.module.ui.notebook.NotebookFragment

class PurgeMarkedCallback(private val host: NotebookFragment) : NotebookDeleteDialog.DeleteListener {
    override fun delete() {
        // 遍历结果列表，删除标记为checked的条目
        for (i in host.adapter?.items!!.indices) {
            if (host.adapter?.items!![i].checked) {
                NotebookStore.removeNotebook(host.adapter?.items!![i])
            }
        }
        host.refreshList()
    }
}
