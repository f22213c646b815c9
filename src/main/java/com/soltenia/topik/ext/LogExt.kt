package com.soltenia.topik.ext

import android.util.Log
import com.soltenia.topik.app.TopikAndroid

/**
 * Logs at INFO, tagged with the class of tag; only while TopikAndroid.isDebug.
 */
fun logInfo(tag: Any?, msg: String?) {
    if (TopikAndroid.isDebug) Log.i(tag?.javaClass?.simpleName, msg.toString())
}

fun logInfo(msg: String?) {
    logInfo(TopikAndroid, msg)
}

fun logDebug(tag: Any?, msg: String?) {
    if (TopikAndroid.isDebug) Log.d(tag?.javaClass?.simpleName, msg.toString())
}
