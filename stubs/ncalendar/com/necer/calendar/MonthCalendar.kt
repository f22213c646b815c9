// Stand-in for NCalendar's MonthCalendar: only the members this app calls.
package com.necer.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.necer.entity.CalendarDate
import com.necer.enumeration.CheckModel
import com.necer.enumeration.DateChangeBehavior
import com.necer.listener.OnCalendarMultipleChangedListener
import com.necer.painter.CalendarPainter
import java.util.Calendar

/**
 * A month as a 7 x 6 grid of days starting on Sunday, each cell drawn by [calendarPainter]. It
 * opens on the current month; toNextPager/toLastPager turn the page.
 */
class MonthCalendar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var checkMode = CheckModel.SINGLE_DEFAULT_CHECKED
    var calendarPainter: CalendarPainter? = null
        set(value) {
            field = value
            invalidate()
        }

    private var year: Int
    private var month: Int
    private var checkedDates: List<CalendarDate> = emptyList()
    private var listener: OnCalendarMultipleChangedListener? = null
    private val cell = RectF()

    init {
        val today = CalendarDate.today()
        year = today.year
        month = today.month
    }

    /** The listener is told the shown month at once, then after every page turn. */
    fun setOnCalendarMultipleChangedListener(listener: OnCalendarMultipleChangedListener) {
        this.listener = listener
        notifyMonthChanged(DateChangeBehavior.INITIALIZE)
    }

    /**
     * No touch is handled here, so months change only through toNextPager and toLastPager, and
     * dates are checked only through setCheckedDates; the library's calendar also swipes between
     * months and checks a tapped date.
     */
    fun toNextPager() {
        turnPage(1)
    }

    fun toLastPager() {
        turnPage(-1)
    }

    /** Dates as "yyyy-MM-dd"; outside MULTIPLE mode only the last one is kept. */
    fun setCheckedDates(dateList: List<String>) {
        val dates = dateList.mapNotNull { CalendarDate.parse(it) }
        checkedDates = if (checkMode == CheckModel.MULTIPLE) dates else dates.takeLast(1)
    }

    fun notifyCalendar() {
        invalidate()
    }

    private fun turnPage(step: Int) {
        val index = year * 12 + month - 1 + step
        year = index / 12
        month = index % 12 + 1
        invalidate()
        // A page turn checks no date here, while the library in SINGLE_DEFAULT_CHECKED mode checks
        // a default day of the new month.
        notifyMonthChanged(DateChangeBehavior.PAGE)
    }

    private fun notifyMonthChanged(behavior: DateChangeBehavior) {
        val shown = checkedDates.filter { it.year == year && it.month == month }
        listener?.onCalendarChange(this, year, month, shown, checkedDates, behavior)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(heightMeasureSpec)
        } else {
            resolveSize(width * 6 / 7, heightMeasureSpec)
        }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        val painter = calendarPainter ?: return
        val day = Calendar.getInstance()
        day.clear()
        day.set(year, month - 1, 1)
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK))
        val today = CalendarDate.today()
        val cellWidth = width / 7f
        val cellHeight = height / 6f
        for (i in 0 until 42) {
            val date = CalendarDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))
            val left = i % 7 * cellWidth
            val top = i / 7 * cellHeight
            cell.set(left, top, left + cellWidth, top + cellHeight)
            when {
                date.month != month -> painter.onDrawLastOrNextMonth(canvas, cell, date, checkedDates)
                date == today -> painter.onDrawToday(canvas, cell, date, checkedDates)
                else -> painter.onDrawCurrentMonth(canvas, cell, date, checkedDates)
            }
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
    }
}
