// Stand-in for Umeng's UMConfigure: only the members this app calls; no analytics behind it.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    /**
     * Does nothing here; Umeng's init starts its SDK.
     */
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {}
}
