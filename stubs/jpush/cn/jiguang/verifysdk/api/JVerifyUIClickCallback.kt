// Stand-in for JVerification's JVerifyUIClickCallback: the click callback type of a custom view.
package cn.jiguang.verifysdk.api

import android.content.Context
import android.view.View

fun interface JVerifyUIClickCallback {
    fun onClicked(context: Context, view: View)
}
