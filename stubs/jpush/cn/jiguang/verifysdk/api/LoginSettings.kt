// Stand-in for JVerification's LoginSettings: accepts the settings this app makes.
package cn.jiguang.verifysdk.api

class LoginSettings {
    fun setAutoFinish(autoFinish: Boolean) {}

    fun setTimeout(timeout: Int) {}

    fun setAuthPageEventListener(listener: AuthPageEventListener) {}
}
