// Stand-in for NCalendar's CalendarPainter: draws one day cell of the month grid.
package com.necer.painter

import android.graphics.Canvas
import android.graphics.RectF
import com.necer.entity.CalendarDate

interface CalendarPainter {
    fun onDrawToday(canvas: Canvas, rectF: RectF, date: CalendarDate, checkedDates: List<CalendarDate>)
    fun onDrawCurrentMonth(canvas: Canvas, rectF: RectF, date: CalendarDate, checkedDates: List<CalendarDate>)
    fun onDrawLastOrNextMonth(canvas: Canvas, rectF: RectF, date: CalendarDate, checkedDates: List<CalendarDate>)
}
