// Stand-in for JVerification's VerifyListener: only the members this app calls.
package cn.jiguang.verifysdk.api

fun interface VerifyListener {
    fun onResult(code: Int, content: String, operator: String)
}
