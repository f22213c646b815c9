// Stand-in for NCalendar's DateChangeBehavior: why the shown month changed.
package com.necer.enumeration

enum class DateChangeBehavior {
    INITIALIZE,
    PAGE
}
