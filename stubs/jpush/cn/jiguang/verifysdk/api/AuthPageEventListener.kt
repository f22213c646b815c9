// Stand-in for JVerification's AuthPageEventListener: only the members this app calls.
package cn.jiguang.verifysdk.api

abstract class AuthPageEventListener {
    abstract fun onEvent(cmd: Int, msg: String)
}
