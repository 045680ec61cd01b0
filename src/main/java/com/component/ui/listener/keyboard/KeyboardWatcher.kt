package com.component.ui.listener.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the activity's window for the soft keyboard and tells the listener when it comes up or
 * goes away. It registers itself on construction. With isFullScreen the window reaches under the
 * status bar, so the visible area counts from the top of the screen.
 */
class KeyboardWatcher(
    activity: Activity,
    private val isFullScreen: Boolean,
    private val listener: KeyboardListener
) : ViewTreeObserver.OnGlobalLayoutListener {

    interface KeyboardListener {
        fun onKeyboardChanged(isShow: Boolean)
    }

    private val rootView: View = activity.window.decorView
    private var isShowing = false

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val visibleHeight = if (isFullScreen) rect.bottom else rect.height()
        val rootHeight = rootView.height
        // A keyboard takes more than a quarter of the window; smaller changes are bars or insets.
        val show = rootHeight > 0 && rootHeight - visibleHeight > rootHeight / 4
        if (show != isShowing) {
            isShowing = show
            listener.onKeyboardChanged(show)
        }
    }
}
