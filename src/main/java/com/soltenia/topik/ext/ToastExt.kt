package com.soltenia.topik.ext

import android.os.Looper
import android.widget.Toast
import com.soltenia.topik.app.AppContext

private var toast: Toast? = null

/**
 * One Toast on the application context, reused; shown only from the main thread.
 */
fun showToast(content: String, duration: Int = Toast.LENGTH_SHORT) {
    if (Looper.myLooper() != Looper.getMainLooper()) return
    toast?.cancel()
    toast = Toast.makeText(AppContext, content, duration).apply { show() }
}

@JvmName("showToastOf")
fun String.showToast(duration: Int = Toast.LENGTH_SHORT) {
    showToast(this, duration)
}
