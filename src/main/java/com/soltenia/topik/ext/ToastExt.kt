package com.soltenia.topik.ext

import android.os.Looper
import android.widget.Toast
import com.soltenia.topik.app.AppContext

private var toast: Toast? = null

/**
 * One Toast on the application context, reused; shown only from the main thread.
 */
fun showToast(content: String) {
    if (Looper.myLooper() != Looper.getMainLooper()) return
    toast?.cancel()
    toast = Toast.makeText(AppContext, content, Toast.LENGTH_SHORT).apply { show() }
}

@JvmName("showToastOf")
fun String.showToast() {
    showToast(this)
}
