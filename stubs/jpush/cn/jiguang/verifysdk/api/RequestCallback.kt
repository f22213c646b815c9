// Stand-in for JVerification's RequestCallback: only the members this app calls.
package cn.jiguang.verifysdk.api

interface RequestCallback<T> {
    fun onResult(code: Int, msg: T?)
}
