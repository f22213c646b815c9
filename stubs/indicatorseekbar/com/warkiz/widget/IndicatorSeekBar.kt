// Stand-in for IndicatorSeekBar's IndicatorSeekBar: only the members this app calls (a progress bar with a text indicator).
package com.warkiz.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class IndicatorSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    /**
     * A plain ProgressBar, so the user cannot drag it, unlike the library's seek bar.
     */
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val indicator = TextView(context)

    init {
        addView(bar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(indicator)
    }

    var max: Float = 100f
        set(value) {
            field = value
            bar.max = value.toInt()
        }

    fun setProgress(progress: Number) {
        bar.progress = progress.toInt()
    }

    fun setIndicatorTextFormat(format: String) {
        indicator.text = format
    }
}
