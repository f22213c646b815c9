package com.soltenia.topik.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells listeners when the soft keyboard opens or closes, by comparing the window's visible frame
 * with the height of the root view after each layout.
 */
class SoftKeyBroadManager(private val rootView: View) : ViewTreeObserver.OnGlobalLayoutListener {
    private val listeners = ArrayList<SoftKeyboardStateListener>()
    private var opened = false

    interface SoftKeyboardStateListener {
        fun onSoftKeyboardOpened(keyboardHeightInPx: Int)

        fun onSoftKeyboardClosed()
    }

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun addSoftKeyboardStateListener(listener: SoftKeyboardStateListener) {
        listeners.add(listener)
    }

    override fun onGlobalLayout() {
        val visible = Rect()
        rootView.getWindowVisibleDisplayFrame(visible)
        val screenHeight = rootView.rootView.height
        val keyboardHeight = screenHeight - visible.bottom
        // A gap of more than a quarter of the screen is the keyboard, not a navigation bar.
        if (!opened && keyboardHeight > screenHeight / 4) {
            opened = true
            listeners.forEach { it.onSoftKeyboardOpened(keyboardHeight) }
        } else if (opened && keyboardHeight <= screenHeight / 4) {
            opened = false
            listeners.forEach { it.onSoftKeyboardClosed() }
        }
    }
}
