// Stand-in for the Tencent QQ SDK's Tencent: only the members this app calls. QQ is not available
// here, so every share ends in onError.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.os.Bundle

class Tencent private constructor() {

    fun shareToQQ(activity: Activity?, params: Bundle, listener: IUiListener) {
        listener.onError(UiError())
    }

    companion object {
        @JvmStatic
        fun createInstance(appId: String, context: Context?) = Tencent()
    }
}
