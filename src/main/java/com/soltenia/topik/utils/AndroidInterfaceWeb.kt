package com.soltenia.topik.utils

import android.content.Context
import com.just.agentweb.AgentWeb

/**
 * The object WebActivity exposes to its pages as `androidBridge`.
 */
class AndroidInterfaceWeb(agent: AgentWeb, context: Context)
