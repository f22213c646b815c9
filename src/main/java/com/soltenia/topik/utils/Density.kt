package com.soltenia.topik.utils

import com.soltenia.topik.app.AppContext

/**
 * dp to px
 */
fun dp2px(dp: Float): Int {
    val scale = AppContext.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to nearest for positive values, e.g. 10dp at density
    // 2.75 gives 28.
    val ph = dp * scale + 0.5f
    return ph.toInt()
}

/**
 * sp to px
 *
 * @param sp
 * @return
 */
fun sp2px(sp: Float): Int {
    val metrics = AppContext.resources.displayMetrics
    // scaledDensity includes the user's font scale, so results change with that setting.
    return (metrics.scaledDensity * sp + 0.5f).toInt()
}

/**
 * px to dip
 *
 * @param pxValue
 * @return
 */
fun px2dp(pxValue: Float): Int {
    val scale = AppContext.resources.displayMetrics.density
    // Same round-half-up by truncation as dp2px, valid for non-negative input.
    return (pxValue / scale + 0.5f).toInt()
}
