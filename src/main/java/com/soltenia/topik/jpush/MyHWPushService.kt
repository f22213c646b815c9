/*
 * Relays Huawei push callbacks into a JPush Huawei plugin service and then logs each event by
 * name. This lets JPush see tokens, incoming messages, send results, send errors and
 * deleted-message notices that arrive over Huawei's channel. Every override calls the plugin and
 * then logs.
 */
package com.soltenia.topik.jpush

import cn.jpush.android.service.PluginHuaweiPlatformsService
import com.soltenia.topik.ext.logInfo
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

class MyHWPushService : HmsMessageService() {
    /**
     * One plugin instance is created per service object and shared by all five callbacks.
     */
    val service = PluginHuaweiPlatformsService()

    override fun onNewToken(token: String) {
        service.onNewToken(token)
        logInfo(this, "hw:onNewToken")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // The superclass handler runs first, then the plugin, then the log; onNewToken is the one
        // override that does not call super.
        super.onMessageReceived(message)
        service.onMessageReceived(message)
        logInfo(this, "hw:onMessageReceived")
    }

    override fun onMessageSent(messageId: String) {
        super.onMessageSent(messageId)
        service.onMessageSent(messageId)
        logInfo(this, "hw:onMessageSent")
    }

    override fun onSendError(messageId: String, exception: Exception) {
        super.onSendError(messageId, exception)
        service.onSendError(messageId, exception)
        logInfo(this, "hw:onSendError")
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        service.onDeletedMessages()
        logInfo(this, "hw:onDeletedMessages")
    }

}
