/*
 * Converts sizes between dp, sp and pixels using the app's display metrics, rounding results to
 * whole numbers.
 */
package com.cynonex.mengyuan.utils

import com.soltenia.topik.app.AppContext

/**
 * 描述   : 单位工具类
 */
fun dp2px(dp: Float) = (dp * AppContext.resources.displayMetrics.density + 0.5f).toInt()

/**
 * scaledDensity makes the result follow the font-size setting; adding 0.5f before truncation
 * rounds positive values.
 */
fun sp2px(sp: Float) = (sp * AppContext.resources.displayMetrics.scaledDensity + 0.5f).toInt()

/**
 * The result is also rounded, e.g. 3 px at density 2 gives 1.5 + 0.5, so 2 dp.
 */
fun px2dp(px: Float) = (px / AppContext.resources.displayMetrics.density + 0.5f).toInt()
