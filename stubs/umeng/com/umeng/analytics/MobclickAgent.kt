// Stand-in for Umeng's MobclickAgent: only the members this app calls; nothing is recorded.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    /**
     * Records nothing here, unlike Umeng's session tracking.
     */
    fun onResume(context: Context) {}

    fun onPause(context: Context) {}
}
