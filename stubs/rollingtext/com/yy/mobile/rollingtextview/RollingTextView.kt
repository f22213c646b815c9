// Stand-in for RollingText's RollingTextView: only the members this app calls.
package com.yy.mobile.rollingtextview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.yy.mobile.rollingtextview.strategy.CharOrderStrategy
import com.yy.mobile.rollingtextview.strategy.Strategy

/**
 * Shows one line of text. When the text changes, each character rolls from the old character to
 * the new one through the orders given with [addCharOrder], aligned from the right.
 */
class RollingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var animationDuration = 750L
    var charStrategy: CharOrderStrategy = Strategy.NormalAnimation()
    var animationInterpolator: Interpolator = LinearInterpolator()

    private val charOrders = ArrayList<CharSequence>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var gravity = Gravity.TOP or Gravity.START
    private var text: CharSequence = ""
    private var columns: List<List<Char>> = emptyList()
    private var progress = 1f
    private var animator: ValueAnimator? = null
    private val bounds = Rect()
    private val textBounds = Rect()

    init {
        // Only the android:* entries are read: the duration attr id in this R is fixed, not the
        // app's, so index RollingTextView_duration is not reliable.
        val a = context.obtainStyledAttributes(attrs, R.styleable.RollingTextView)
        val defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics)
        paint.textSize = a.getDimension(R.styleable.RollingTextView_android_textSize, defaultSize)
        paint.color = a.getColor(R.styleable.RollingTextView_android_textColor, Color.BLACK)
        paint.typeface = Typeface.defaultFromStyle(a.getInt(R.styleable.RollingTextView_android_textStyle, 0))
        gravity = a.getInt(R.styleable.RollingTextView_android_gravity, gravity)
        val initial = a.getText(R.styleable.RollingTextView_android_text)
        a.recycle()
        if (initial != null) setText(initial)
    }

    fun addCharOrder(orderList: CharSequence) {
        charOrders.add(orderList)
    }

    fun setText(text: CharSequence) {
        val old = this.text
        this.text = text
        val size = maxOf(old.length, text.length)
        val from = old.toString().padStart(size, '\u0000')
        val to = text.toString().padStart(size, '\u0000')
        columns = (0 until size).map { charStrategy.findCharOrder(from[it], to[it], charOrders) }
        animator?.cancel()
        progress = 1f
        if (old.isNotEmpty() && old.toString() != text.toString()) {
            progress = 0f
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = animationDuration
                interpolator = animationInterpolator
                addUpdateListener {
                    progress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        }
        requestLayout()
        invalidate()
    }

    /**
     * A column keeps the width of its widest character for the whole roll, and padding characters
     * take no width; the library instead moves each column's width from the old character's to the
     * new one's as the roll goes.
     */
    private fun columnWidth(column: List<Char>): Float =
        column.maxOfOrNull { if (it == '\u0000') 0f else paint.measureText(it.toString()) } ?: 0f

    private fun lineHeight(): Float = paint.fontMetrics.let { it.descent - it.ascent }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = columns.sumOf { columnWidth(it).toDouble() }.toFloat() + paddingLeft + paddingRight
        val h = lineHeight() + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(Math.ceil(w.toDouble()).toInt(), widthMeasureSpec),
            resolveSize(Math.ceil(h.toDouble()).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val lineHeight = lineHeight()
        val textWidth = columns.sumOf { columnWidth(it).toDouble() }.toInt()
        bounds.set(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
        Gravity.apply(gravity, textWidth, lineHeight.toInt(), bounds, textBounds, layoutDirection)
        canvas.save()
        canvas.clipRect(textBounds.left.toFloat(), textBounds.top.toFloat(), textBounds.right + 1f, textBounds.top + lineHeight)
        val baseline = textBounds.top - paint.fontMetrics.ascent
        var x = textBounds.left.toFloat()
        for (column in columns) {
            val position = progress * (column.size - 1)
            val index = position.toInt()
            val offset = (position - index) * lineHeight
            drawChar(canvas, column[index], x, baseline - offset)
            if (index + 1 < column.size) drawChar(canvas, column[index + 1], x, baseline - offset + lineHeight)
            x += columnWidth(column)
        }
        canvas.restore()
    }

    private fun drawChar(canvas: Canvas, char: Char, x: Float, y: Float) {
        if (char != '\u0000') canvas.drawText(char.toString(), x, y, paint)
    }
}
