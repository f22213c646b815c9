// Stand-in for MagicIndicator's LinePagerIndicator: only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

/** A rounded line along the bottom that slides from title to title as the pager scrolls. */
class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {

    var mode = MODE_MATCH_EDGE
    var lineHeight = 3 * resources.displayMetrics.density
    var lineWidth = 10 * resources.displayMetrics.density

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val evaluator = ArgbEvaluator()
    private var colors: List<Int> = emptyList()
    private var positions: List<PositionData> = emptyList()
    private var lineLeft = 0f
    private var lineRight = 0f
    private val rect = RectF()

    fun setColors(vararg colors: Int) {
        this.colors = colors.toList()
        invalidate()
    }

    override fun onPositionDataProvide(dataList: List<PositionData>) {
        positions = dataList
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val current = positions.getOrNull(position) ?: return
        val next = positions.getOrNull(position + 1) ?: current
        lineLeft = left(current) + (left(next) - left(current)) * positionOffset
        lineRight = right(current) + (right(next) - right(current)) * positionOffset
        if (colors.isNotEmpty()) {
            val from = colors[position % colors.size]
            val to = colors[(position + 1) % colors.size]
            paint.color = evaluator.evaluate(positionOffset, from, to) as Int
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        rect.set(lineLeft, height - lineHeight, lineRight, height.toFloat())
        // Corners are always rounded by half the line height here, while the library's
        // LinePagerIndicator rounds by its roundRadius property, which starts at 0.
        canvas.drawRoundRect(rect, lineHeight / 2, lineHeight / 2, paint)
    }

    /**
     * Every mode other than MODE_WRAP_CONTENT spans the whole title here, while the library also
     * has MODE_EXACTLY, a centred line lineWidth wide, so lineWidth changes nothing in this stub.
     */
    private fun left(data: PositionData): Float = when (mode) {
        MODE_WRAP_CONTENT -> data.contentLeft.toFloat()
        else -> data.left.toFloat()
    }

    private fun right(data: PositionData): Float = when (mode) {
        MODE_WRAP_CONTENT -> data.contentRight.toFloat()
        else -> data.right.toFloat()
    }

    companion object {
        const val MODE_MATCH_EDGE = 0
        const val MODE_WRAP_CONTENT = 1
    }
}
