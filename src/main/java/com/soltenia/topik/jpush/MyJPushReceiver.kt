/*
 * Handles JPush broadcast intents by logging the action together with a readable dump of its
 * extras. Its only other effect is to post a TabNumber(1) event through EventManager when a
 * notification arrives. onReceive picks a branch by comparing the action string, and printBundle
 * formats the extras, expanding the JSON extra field into one line per key. Any exception thrown
 * inside onReceive is caught and discarded, so any step after the point of failure does not run.
 */
package com.soltenia.topik.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.soltenia.topik.event.TabNumber
import com.soltenia.topik.ext.logDebug
import com.soltenia.topik.ext.logInfo
import com.cynonex.mengyuan.utils.EventManager
import org.json.JSONException
import org.json.JSONObject

class MyJPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            val bundle = intent?.extras
            // printBundle runs before the action is checked, so if there are no extras the !!
            // throws here and the catch ends handling before any branch.
            logDebug(this, "[MyReceiver] onReceive - " + intent?.action + ", extras: " + printBundle(bundle!!))
            if ("cn.jpush.android.intent.REGISTRATION" == intent?.action) {
                val regId = bundle!!.getString("cn.jpush.android.REGISTRATION_ID")
                logDebug(this, "[MyReceiver] 接收Registration Id : $regId")
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent?.action) {
                logDebug(this, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle!!.getString("cn.jpush.android.MESSAGE"))

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent?.action) {
                logDebug(this, "[MyReceiver] 接收到推送下来的通知")
                val notifactionId = bundle!!.getInt("cn.jpush.android.NOTIFICATION_ID")
                logDebug(this, "[MyReceiver] 接收到推送下来的通知的ID: $notifactionId")
                // This is the only branch with an effect beyond logging: every delivered
                // notification posts tab number 1.
                EventManager.post(TabNumber(1))
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent?.action) {
                logDebug(this, "[MyReceiver] 用户点击打开了通知")
            } else if ("cn.jpush.android.intent.CONNECTION" == intent?.action) {
                // The connection flag is read from the intent itself and defaults to false when it
                // is absent.
                val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
                logDebug(this, "[MyReceiver]" + intent.action + " connected state change to " + connected)
            } else {
                logDebug(this, "[MyReceiver] Unhandled intent - " + intent?.action)
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Produces one newline-prefixed line per key. The notification ID is read as an int, the
     * connection flag as a boolean, and all other keys except the JSON extra go through the
     * generic get.
     */
    private fun printBundle(bundle: Bundle): String {
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            if (key == "cn.jpush.android.NOTIFICATION_ID") {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
            } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
            } else if (key == "cn.jpush.android.EXTRA") {
                // An empty or missing extra is logged and skipped, so it adds no line.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    logInfo(this, "This message has no Extra data")
                    continue
                }

                // Each top-level JSON key becomes its own line labelled with the outer key. For
                // example, {"a":1,"b":"x"} yields the entries [a - 1] and [b - x]. If parsing
                // fails, the error is logged and this key contributes no lines.
                try {
                    val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                    val it = json.keys()

                    while (it.hasNext()) {
                        val myKey = it.next()
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]")
                    }
                } catch (e: JSONException) {
                    logInfo(this, "Get message extra JSON error!")
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key))
            }
        }
        return sb.toString()
    }

}
