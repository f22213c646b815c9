// Stand-in for JPush's JPushInterface: only the members this app calls; no push service behind it.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    private var stopped = false

    fun setDebugMode(debug: Boolean) {}

    fun init(context: Context) {}

    fun isPushStopped(context: Context): Boolean = stopped

    fun resumePush(context: Context) {
        stopped = false
    }

    fun stopPush(context: Context) {
        stopped = true
    }

    fun getRegistrationID(context: Context): String = ""
}
