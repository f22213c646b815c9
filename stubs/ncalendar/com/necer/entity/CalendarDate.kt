// Stand-in for the date type NCalendar hands to painters and listeners (month is 1-based).
package com.necer.entity

import java.util.Calendar

data class CalendarDate(val year: Int, val month: Int, val day: Int) {

    companion object {
        private val pattern = Regex("(\\d+)-(\\d+)-(\\d+)")

        fun today(): CalendarDate {
            val c = Calendar.getInstance()
            return CalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
        }

        /** Reads "yyyy-MM-dd" (or "yyyy-M-d"); null when the text holds no such date. */
        fun parse(text: String): CalendarDate? {
            val (y, m, d) = pattern.find(text)?.destructured ?: return null
            return CalendarDate(y.toInt(), m.toInt(), d.toInt())
        }
    }
}
