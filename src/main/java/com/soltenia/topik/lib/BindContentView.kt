package com.soltenia.topik.lib

import androidx.annotation.LayoutRes

/**
 * The layout a screen shows; ViewBinder reads it at run time.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BindContentView(@LayoutRes val layoutResId: Int)
