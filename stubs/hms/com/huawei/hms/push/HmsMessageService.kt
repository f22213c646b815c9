// Stand-in for Huawei HMS's HmsMessageService: a service base whose callbacks do nothing.
package com.huawei.hms.push

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class HmsMessageService : Service() {
    /**
     * This stub gives no binder, unlike the SDK service, which returns one.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onMessageSent(messageId: String) {}

    open fun onSendError(messageId: String, exception: Exception) {}

    open fun onDeletedMessages() {}
}
