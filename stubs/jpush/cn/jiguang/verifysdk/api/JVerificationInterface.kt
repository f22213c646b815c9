// Stand-in for JVerification's JVerificationInterface: one-tap login is never available here.
package cn.jiguang.verifysdk.api

import android.content.Context

object JVerificationInterface {
    fun init(context: Context) {}

    fun setCustomUIWithConfig(config: JVerifyUIConfig) {}

    fun checkVerifyEnable(context: Context): Boolean = false

    fun loginAuth(context: Context, settings: LoginSettings, listener: VerifyListener) {
        // Calls back at once; no authorization page ever opens.
        listener.onResult(6001, "", "")
    }

    fun dismissLoginAuthActivity(needCloseAnim: Boolean, callback: RequestCallback<String>) {}

    fun dismissLoginAuthActivity() {}
}
