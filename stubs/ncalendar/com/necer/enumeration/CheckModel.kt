// Stand-in for NCalendar's CheckModel: how many dates the calendar shows checked.
package com.necer.enumeration

enum class CheckModel {
    SINGLE_DEFAULT_CHECKED,
    MULTIPLE
}
