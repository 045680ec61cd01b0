/*
 * Exercises the notebook tab, its editor and the image picker under Robolectric, with openTab,
 * click and idle inherited from ScreenTest. Notes are either created through the add button, the
 * editor and a faked picker result, or seeded straight into NotebookStore. The store, the
 * fragment's adapter items and the laid-out RecyclerView rows are then checked against each other.
 * A ContentProvider registered under the MediaStore authority feeds the picker a mix of paths:
 * existing files with different extensions, plus one path with no file behind it.
 */
package com.hzdj.photo.syxjzt

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.module.ui.notebook.NotebookFragment
import app.notebook.ui.Notebook
import app.notebook.ui.NotebookStore
import com.pelnevia.fgvbcx.peeres.AddNotebookActivity
import com.pelnevia.fgvbcx.peeres.ImagePickerActivity
import com.ui.home.TabActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NotebookTest : ScreenTest() {
    /**
     * Writes a real 8 by 8 PNG into the cache directory and returns its absolute path. Editors and
     * the picker then find an actual image file at that path.
     */
    private fun photo(name: String): String {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    /** The list's rows after a layout pass. */
    private fun rows(fragment: NotebookFragment): List<View> {
        val list = fragment.requireView().requireViewById<RecyclerView>(R.id.recycler_notebook)
        // A RecyclerView creates its row views only in a layout pass, so the list is measured and
        // laid out at a fixed 1080 by 1920 before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Shorthand that lets the tests find a fragment view by id with the type taken from the call
     * site.
     */
    private fun <T : View> NotebookFragment.view(id: Int): T = requireView().requireViewById(id)

    private fun editorFrom(activity: Activity): AddNotebookActivity {
        // Building AddNotebookActivity from the intent the list or add button started gives the
        // editor whatever extras that caller set.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AddNotebookActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AddNotebookActivity::class.java, intent).setup().get()
    }

    /** Add button → editor → photo area → picker answers [path] → save. */
    private fun addNote(tab: TabActivity, fragment: NotebookFragment, path: String): AddNotebookActivity {
        click(fragment.view(R.id.iv_notebook_add))
        val editor = editorFrom(tab)
        click(editor.requireViewById(R.id.fl_add_notebook_photo))
        // The editor must have asked for ImagePickerActivity with request code 9000.
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(ImagePickerActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(9000, pick.requestCode)
        shadowOf(editor).receiveResult(pick.intent, 0x2329, Intent().putExtra("imageUri", path))
        // Draining the looper lets the editor finish handling the result before the caller touches
        // it.
        idle()
        return editor
    }

    /**
     * Seeded notes get ids 1, 2, … in argument order, and note i+1 gets day i+1. The note at index
     * 1 therefore carries day 2, which the editor date at 326 shows.
     */
    private fun seed(vararg paths: String) =
        NotebookStore.saveNotebooks(paths.mapIndexed { i, p -> Notebook(id = i + 1L, date = intArrayOf(2024, 5, i + 1, 15, 3, 30), imagePath = p) }.toMutableList())

    @Test
    fun listShowsPlaceholderWhenEmptyAndNotesNewestFirst() {
        val (tab, fragment) = openTab<NotebookFragment>(R.id.ll_three)
        // With no notes the list shows a single placeholder row holding tv_notebook_none, and the
        // edit button is hidden.
        val placeholder = rows(fragment).single()
        assertNotNull(placeholder.findViewById<TextView>(R.id.tv_notebook_none))
        assertEquals(View.GONE, fragment.view<TextView>(R.id.iv_notebook_edit).visibility)

        val first = photo("first.png")
        val second = photo("second.png")
        click(addNote(tab, fragment, first).requireViewById(R.id.tv_notebook_save))
        click(addNote(tab, fragment, second).requireViewById(R.id.tv_notebook_save))

        // Only rows with a date view are notes, so the count ignores any placeholder. The adapter
        // lists the note added second first.
        assertEquals(2, rows(fragment).count { it.findViewById<View>(R.id.tv_notebook_date) != null })
        assertEquals(listOf(second, first), fragment.adapter!!.items.map { it.imagePath })
        assertEquals(View.VISIBLE, fragment.view<TextView>(R.id.iv_notebook_edit).visibility)
    }

    @Test
    fun addNoteThroughEditorAndPicker() {
        val zone = TimeZone.getDefault()
        // The tab opens with the default zone at GMT+2. Switching to GMT-9 before adding, eleven
        // hours behind, makes the open-time clock and the add-time clock read different hours.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+2"))
        val (tab, fragment) = openTab<NotebookFragment>(R.id.ll_three)
        val path = photo("pick.png")
        // added eleven clock hours after the tab opened: the note gets the time it is added at
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-9"))
        // The finally restores the test's original zone even if adding the note fails.
        val editor = try { addNote(tab, fragment, path) } finally { TimeZone.setDefault(zone) }
        // The expected hour is read in GMT-9, the zone that was in force while the note was added.
        val hour = Calendar.getInstance(TimeZone.getTimeZone("GMT-9")).get(Calendar.HOUR_OF_DAY)
        assertEquals(View.GONE, editor.requireViewById<View>(R.id.tv_add_notebook_hint).visibility)
        val shown = editor.requireViewById<ImageView>(R.id.iv_add_notebook_photo)
        // Gives the photo up to about two seconds (100 tries, 20 ms apart) to appear, draining the
        // looper between tries.
        repeat(100) { if (shown.drawable == null) { Thread.sleep(20); idle() } }
        assertNotNull(shown.drawable)
        // A new note cannot be deleted yet.
        assertEquals(View.GONE, editor.requireViewById<View>(R.id.tv_notebook_delete).visibility)

        click(editor.requireViewById(R.id.tv_notebook_save))
        assertTrue(editor.isFinishing)
        val saved = NotebookStore.notebooks.single()
        assertEquals(path, saved.imagePath)
        // Index 3 of date is the hour slot, the one that holds 15 in seed.
        assertEquals(hour, saved.date[3])
        assertEquals(1, rows(fragment).count { it.findViewById<View>(R.id.tv_notebook_date) != null })
    }

    @Test
    fun openSavedNoteAndDeleteIt() {
        seed(photo("a.png"), photo("b.png"))
        val (tab, fragment) = openTab<NotebookFragment>(R.id.ll_three)
        // In the seeded list, row 1 is the note with id 2. Deleting it leaves only id 1 in the
        // store, the adapter and the laid-out rows.
        rows(fragment)[1].performClick()
        idle()
        val editor = editorFrom(tab)
        assertEquals("2024年5月2日 15:30", editor.requireViewById<TextView>(R.id.tv_add_notebook_date).text.toString())

        click(editor.requireViewById(R.id.tv_notebook_delete))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("是否删除照相", dialog.requireViewById<TextView>(R.id.tv_content).text.toString())
        click(dialog.requireViewById(R.id.notebook_delete_sure))

        assertTrue(editor.isFinishing)
        assertEquals(listOf(1L), NotebookStore.notebooks.map { it.id })
        assertEquals(listOf(1L), fragment.adapter!!.items.map { it.id })
        assertEquals(1, rows(fragment).size)
    }

    @Test
    fun editModeSelectsAndDeletesMarkedNotes() {
        seed(photo("a.png"), photo("b.png"), photo("c.png"))
        val (_, fragment) = openTab<NotebookFragment>(R.id.ll_three)
        val counter = fragment.view<TextView>(R.id.tv_selector_number)
        val delete = fragment.view<TextView>(R.id.tv_delete)
        val all = fragment.view<ImageView>(R.id.iv_all_selector)
        // Reports which drawable resource the select-all icon was made from, so its checked or
        // unchecked state can be compared.
        fun allIcon() = shadowOf(all.drawable).createdFromResId

        click(fragment.view(R.id.iv_notebook_edit))
        assertEquals(View.VISIBLE, fragment.view<View>(R.id.ly_edit_funciton).visibility)
        assertEquals("取消", fragment.view<TextView>(R.id.iv_notebook_edit).text.toString())

        // In edit mode a row click marks the row. The counter shows one, delete becomes enabled,
        // and select-all stays unchecked because not every note is marked.
        click(rows(fragment)[0].requireViewById(R.id.ll_item_root))
        assertEquals("已选1个", counter.text.toString())
        assertTrue(delete.isEnabled)
        assertEquals(R.drawable.select_mark_out, allIcon())

        // The first press marks all three notes. The second clears every mark, including the one
        // set by hand, and disables delete.
        click(all)
        assertEquals("已选3个", counter.text.toString())
        assertEquals(R.drawable.select_mark_check, allIcon())
        click(all)
        assertEquals("已选0个", counter.text.toString())
        assertFalse(delete.isEnabled)

        // Marking the first and third rows and confirming leaves only id 2. The deletion also
        // closes edit mode and resets the button text.
        click(rows(fragment)[0].requireViewById(R.id.ll_item_root))
        click(rows(fragment)[2].requireViewById(R.id.ll_item_root))
        assertEquals(R.drawable.select_mark_check, shadowOf(rows(fragment)[2].requireViewById<ImageView>(R.id.iv_notebook_check).drawable).createdFromResId)
        click(delete)
        val dialog = ShadowDialog.getLatestDialog()
        click(dialog.requireViewById(R.id.notebook_delete_sure))

        assertEquals(listOf(2L), NotebookStore.notebooks.map { it.id })
        assertEquals(1, rows(fragment).size)
        assertEquals(View.GONE, fragment.view<View>(R.id.ly_edit_funciton).visibility)
        assertEquals("编辑", fragment.view<TextView>(R.id.iv_notebook_edit).text.toString())
    }

    @Test
    fun pickerListsExistingImagesAndReturnsTheSingleChoice() {
        val jpg = photo("one.jpg")
        val png = photo("two.PNG")
        // Registering the provider under MediaStore.AUTHORITY sends the app's media queries to it.
        val store = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        // Four rows are inserted: an existing .jpg, an existing .gif, a .jpeg path with no file,
        // and an existing .PNG with an upper-case extension. The picker must list only the PNG and
        // then the jpg.
        listOf(jpg, photo("three.gif"), File(jpg).parent + "/gone.jpeg", png).forEach {
            RuntimeEnvironment.getApplication().contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DATA, it) })
        }

        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java).setup().get()
        assertEquals(listOf(png, jpg), picker.items.map { it.url })
        // The one cursor the picker queried must have been closed by the time setup ends.
        assertTrue(store.cursors.single().isClosed)

        // Confirming with nothing chosen shows a toast and keeps the picker open.
        click(picker.requireViewById(R.id.tv_sure))
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)

        val grid = picker.requireViewById<RecyclerView>(R.id.rv)
        fun cells(): List<View> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            grid.layout(0, 0, 1080, 1920)
            return (0 until grid.childCount).map { grid.getChildAt(it) }
        }
        fun checked() = cells().map { shadowOf(it.requireViewById<ImageView>(R.id.iv_check).drawable).createdFromResId == R.drawable.select_mark_check }
        // Choosing is single: picking cell 1 after cell 0 leaves only cell 1 checked, and a second
        // click clears it. The third click picks it again, so the jpg is returned.
        click(cells()[0].requireViewById(R.id.ll))
        click(cells()[1].requireViewById(R.id.ll))
        assertEquals(listOf(false, true), checked())
        click(cells()[1].requireViewById(R.id.ll))
        assertEquals(listOf(false, false), checked())
        click(cells()[1].requireViewById(R.id.ll))

        click(picker.requireViewById(R.id.tv_sure))
        assertTrue(picker.isFinishing)
        assertEquals(0x2329, shadowOf(picker).resultCode)
        assertEquals(jpg, shadowOf(picker).resultIntent.getStringExtra("imageUri"))
    }

    /** The host's media store: image rows inserted through the resolver, read back in order. */
    class MediaStoreProvider : ContentProvider() {
        /**
         * Paths kept in insertion order. Each query returns a new cursor over all of them, with
         * projection, selection and sort order ignored, and records it in cursors so a test can
         * check it was closed.
         */
        private val paths = mutableListOf<String>()
        val cursors = mutableListOf<MatrixCursor>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            paths.add(values!!.getAsString(MediaStore.Images.Media.DATA))
            // The row URI's id is the one-based count of paths inserted so far.
            return ContentUris.withAppendedId(uri, paths.size.toLong())
        }
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths.forEach { addRow(arrayOf(it)) }; cursors.add(this) }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
