/*
 * Stores the whole notebook list as one Gson JSON string under a single key-value entry. Each read
 * of notebooks parses a fresh list, so changes only last once they are written back with
 * saveNotebooks. removeNotebook follows that read, modify, save order.
 */
package app.notebook.ui

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import common.storage.KeyValueStore

object NotebookStore {
    val notebooks: ArrayList<Notebook>
        get() {
            val notebooksStr = KeyValueStore.get("photo_studio")

            // An empty list is saved as an empty string, and this branch turns that, or a missing
            // entry, into an empty list.
            if (TextUtils.isEmpty(notebooksStr)) {
                return arrayListOf<Notebook>()
            }

            val type: Type = object : TypeToken<List<Notebook?>?>() {
            }.type
            return Gson().fromJson(notebooksStr, type)
        }

    fun saveNotebooks(notebooks: MutableList<Notebook>) {
        if (notebooks.isEmpty()) {
            KeyValueStore.put("photo_studio", "")
        } else {
            KeyValueStore.put("photo_studio", Gson().toJson(notebooks))
        }
    }

    fun removeNotebook(notebook: Notebook) {
        val notebooks = this.notebooks
        val iterator = notebooks.iterator()
        while (iterator.hasNext()) {
            // Matches by id rather than by reference, so every stored entry sharing that id is
            // removed.
            if (iterator.next().id == notebook.id) {
                iterator.remove()
            }
        }

        saveNotebooks(notebooks)
    }
}
