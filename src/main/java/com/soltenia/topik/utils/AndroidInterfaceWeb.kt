package com.soltenia.topik.utils

import android.content.Context
import com.just.agentweb.AgentWeb

/**
 * The object WebActivity exposes to its pages as `androidBridge`. The pages' calls are not known
 * from this code, so it has no @JavascriptInterface methods yet.
 */
class AndroidInterfaceWeb(agent: AgentWeb, context: Context)
