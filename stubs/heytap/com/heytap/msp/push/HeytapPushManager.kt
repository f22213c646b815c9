// Stand-in for OPPO Heytap's HeytapPushManager: push is never supported here.
package com.heytap.msp.push

object HeytapPushManager {
    fun isSupportPush(): Boolean = false

    fun requestNotificationPermission() {}
}
