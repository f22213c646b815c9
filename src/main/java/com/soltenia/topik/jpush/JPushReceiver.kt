/*
 * Subclasses the JPush message receiver without overriding anything, so it keeps the library's
 * default callbacks.
 */
package com.soltenia.topik.jpush

import cn.jpush.android.service.JPushMessageReceiver

class JPushReceiver : JPushMessageReceiver() {

}
