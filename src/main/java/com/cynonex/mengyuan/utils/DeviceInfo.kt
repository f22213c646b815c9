package com.cynonex.mengyuan.utils

import com.soltenia.topik.app.AppContext

object DeviceInfo {
    /**
     * The status bar height in px, 0 where the system has none.
     */
    fun getStatusBarHeight(): Int {
        val id = AppContext.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) AppContext.resources.getDimensionPixelSize(id) else 0
    }
}
