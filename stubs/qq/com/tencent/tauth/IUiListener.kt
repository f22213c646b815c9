// Stand-in for the Tencent QQ SDK's IUiListener: only the members this app calls.
package com.tencent.tauth

interface IUiListener {
    fun onComplete(o: Any)

    fun onError(e: UiError)

    fun onCancel()
}
