/*
 * Edits one photo note that is handed over through the companion's static fields. start stores the
 * note and the list listener before launching, and initData reads the note back, so start must
 * come first. The chosen photo path is held in imagePath until save copies it into the note. save
 * then writes the whole list through NotebookStore, tells the listener "add" and closes. A result
 * with request code 9000 and result code 0x2329 carrying an "imageUri" extra only replaces the
 * shown photo.
 */
package com.pelnevia.fgvbcx.peeres

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.util.TranslucentStatusBarUtil
import app.module.ui.notebook.NotebookView
import app.notebook.ui.Notebook
import app.notebook.ui.NotebookDeleteCallback
import app.notebook.ui.NotebookDeleteDialog
import app.notebook.ui.NotebookStore
import app.notebook.ui.StartSelectorAction
import app.permission.helper.PermissionRequester
import com.bumptech.glide.Glide
import com.dranevex.ui.base.BaseActivity
import com.hzdj.photo.syxjzt.R

/**
 * The note editor: shows the note's date and photo; a tap on the photo area opens the image
 * picker, save stores the note, delete (saved notes only) removes it after a confirm dialog.
 */
class AddNotebookActivity : BaseActivity() {
    private lateinit var notebook: Notebook
    /**
     * Working copy of the photo path. The note itself changes only in save, so leaving with back
     * keeps the note's old path.
     */
    private var imagePath = ""

    override fun getLayoutId(): Int = R.layout.activity_add_notebook

    override fun initData(savedInstanceState: Bundle?) {
        TranslucentStatusBarUtil.adjustTopBar(this, findViewById<RelativeLayout>(R.id.rl_add_notebook_top))
        // Throws if the activity is opened without start having set currentNotebook.
        notebook = currentNotebook!!
        imagePath = notebook.imagePath
        findViewById<TextView>(R.id.tv_add_notebook_date).text = notebook.dateText()
        // Only a saved note can be deleted.
        findViewById<TextView>(R.id.tv_notebook_delete).visibility = if (notebook.id != 0L) View.VISIBLE else View.GONE
        showPhoto()
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<FrameLayout>(R.id.fl_add_notebook_photo).setOnClickListener {
            PermissionRequester.request(this, StartSelectorAction(this))
        }
        findViewById<TextView>(R.id.tv_notebook_save).setOnClickListener { save() }
        findViewById<TextView>(R.id.tv_notebook_delete).setOnClickListener {
            val dialog = NotebookDeleteDialog(this, "是否删除照相")
            dialog.deleteListener = NotebookDeleteCallback(this)
            dialog.show()
        }
    }

    private fun showPhoto() {
        val photo = findViewById<ImageView>(R.id.iv_add_notebook_photo)
        val hint = findViewById<TextView>(R.id.tv_add_notebook_hint)
        // With an empty path only the hint is made visible; the image view is not cleared.
        if (imagePath.isEmpty()) {
            hint.visibility = View.VISIBLE
        } else {
            hint.visibility = View.GONE
            Glide.with(this).load(imagePath).into(photo)
        }
    }

    /** A new note gets an id above every stored one and goes first in the list. */
    private fun save() {
        notebook.imagePath = imagePath
        val notebooks = NotebookStore.notebooks
        // -1 when no stored note has this id.
        val index = notebooks.indexOfFirst { it.id == notebook.id }
        if (notebook.id == 0L || index < 0) {
            // For example, stored ids 3, 7 and 5 give the new note id 8, and an empty list gives
            // 1. A note whose non-zero id is not found in the list also gets a fresh id.
            notebook.id = (notebooks.maxOfOrNull { it.id } ?: 0L) + 1
            notebooks.add(0, notebook)
        } else {
            // Replacing at the found index keeps the note at its place in the list.
            notebooks[index] = notebook
        }
        NotebookStore.saveNotebooks(notebooks)
        resultListener?.onEvent("add")
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9000 && resultCode == 0x2329) {
            // A missing extra returns here, leaving the previous path and photo unchanged.
            imagePath = data?.getStringExtra("imageUri") ?: return
            showPhoto()
        }
    }

    companion object {
        /** The note the editor opens on; set by start. */
        var currentNotebook: Notebook? = null

        /** The list to tell when notes changed. */
        var resultListener: NotebookView? = null

        /**
         * The fields are static and outlive the activity, so each call overwrites the note and
         * listener of the previous one.
         */
        fun start(activity: Activity, item: Notebook, listener: NotebookView) {
            currentNotebook = item
            resultListener = listener
            activity.startActivity(Intent(activity, AddNotebookActivity::class.java))
        }
    }
}
