// Stand-in for JPush's Huawei plugin: only the callbacks this app forwards; they do nothing.
package cn.jpush.android.service

import com.huawei.hms.push.RemoteMessage

class PluginHuaweiPlatformsService {
    fun onNewToken(token: String) {}

    fun onMessageReceived(message: RemoteMessage) {}

    fun onMessageSent(messageId: String) {}

    fun onSendError(messageId: String, exception: Exception) {}

    fun onDeletedMessages() {}
}
