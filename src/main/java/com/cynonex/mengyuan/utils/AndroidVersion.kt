package com.cynonex.mengyuan.utils

import android.os.Build

object AndroidVersion {
    fun hasLollipop(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
