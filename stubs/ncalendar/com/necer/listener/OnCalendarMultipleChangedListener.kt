// Stand-in for NCalendar's OnCalendarMultipleChangedListener: told the shown year and month (1-based).
package com.necer.listener

import com.necer.calendar.MonthCalendar
import com.necer.entity.CalendarDate
import com.necer.enumeration.DateChangeBehavior

fun interface OnCalendarMultipleChangedListener {
    fun onCalendarChange(
        baseCalendar: MonthCalendar,
        year: Int,
        month: Int,
        currPagerCheckedList: List<CalendarDate>,
        totalCheckedList: List<CalendarDate>,
        dateChangeBehavior: DateChangeBehavior
    )
}
