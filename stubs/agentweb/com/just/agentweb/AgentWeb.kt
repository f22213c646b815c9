// Stand-in for AgentWeb's AgentWeb: only the members this app calls. A WebView with JavaScript on,
// and a thin progress bar over its top edge, fills the given parent.
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

class AgentWeb private constructor(val webView: WebView) {
    private val jsInterfaceHolder = JsInterfaceHolder(webView)

    fun getJsInterfaceHolder() = jsInterfaceHolder

    fun back(): Boolean {
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    fun handleKeyEvent(keyCode: Int, event: KeyEvent?) = keyCode == KeyEvent.KEYCODE_BACK && back()

    class JsInterfaceHolder(private val webView: WebView) {
        @SuppressLint("JavascriptInterface")
        fun addJavaObject(name: String, obj: Any) = apply { webView.addJavascriptInterface(obj, name) }
    }

    class AgentBuilder(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var indicator = false
        private var agentWeb: AgentWeb? = null

        fun setAgentWebParent(parent: ViewGroup?, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        fun useDefaultIndicator() = apply { indicator = true }

        /**
         * createAgentWeb and ready both return this builder, and ready does nothing. In AgentWeb
         * they return a PreAgentWeb. The WebView here also gets a plain WebViewClient rather than
         * AgentWeb's own client, so page loads and links are handled only as WebView does by
         * default.
         */
        @SuppressLint("SetJavaScriptEnabled")
        fun createAgentWeb() = apply {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.webViewClient = WebViewClient()
            val frame = FrameLayout(activity)
            frame.addView(webView, FrameLayout.LayoutParams(-1, -1))
            if (indicator) {
                val progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
                val height = (3 * activity.resources.displayMetrics.density).toInt()
                frame.addView(progress, FrameLayout.LayoutParams(-1, height, Gravity.TOP))
                webView.webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        progress.progress = newProgress
                        progress.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                    }
                }
            }
            parent!!.addView(frame, layoutParams)
            agentWeb = AgentWeb(webView)
        }

        fun ready() = this

        fun go(url: String): AgentWeb {
            val web = agentWeb!!
            web.webView.loadUrl(url)
            return web
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = AgentBuilder(activity)
    }
}
