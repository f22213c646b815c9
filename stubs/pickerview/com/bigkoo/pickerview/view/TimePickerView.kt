// Stand-in for Android-PickerView's TimePickerView: a dialog with one wheel per shown date field.
package com.bigkoo.pickerview.view

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

class TimePickerView(
    private val context: Context,
    private val listener: OnTimeSelectListener,
    private val type: BooleanArray,
    private val labels: Array<String>,
    private val cancelText: String,
    private val submitText: String,
    private val titleText: String,
    private val cancelable: Boolean,
    private val cyclic: Boolean,
    private val date: Calendar,
    private val startDate: Calendar?,
    private val endDate: Calendar?
) {
    private val fields = intArrayOf(
        Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
    )

    /**
     * The wheels sit in a centred AlertDialog here, while the library's picker slides up from the
     * bottom of the screen unless isDialog is set.
     */
    fun show() {
        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER
        val pickers = arrayOfNulls<NumberPicker>(6)
        for (i in 0 until 6) {
            if (!type[i]) continue
            val picker = NumberPicker(context)
            when (i) {
                0 -> {
                    picker.minValue = startDate?.get(Calendar.YEAR) ?: 1900
                    picker.maxValue = endDate?.get(Calendar.YEAR) ?: 2100
                }
                1 -> { picker.minValue = 1; picker.maxValue = 12 }
                2 -> { picker.minValue = 1; picker.maxValue = date.getActualMaximum(Calendar.DAY_OF_MONTH) }
                3 -> { picker.minValue = 0; picker.maxValue = 23 }
                else -> { picker.minValue = 0; picker.maxValue = 59 }
            }
            picker.value = date.get(fields[i]) + if (i == 1) 1 else 0
            picker.wrapSelectorWheel = cyclic
            pickers[i] = picker
            row.addView(picker)
            if (labels[i].isNotEmpty()) row.addView(TextView(context).apply { text = labels[i] })
        }
        val dayPicker = pickers[2]
        if (dayPicker != null) {
            val updateDays = NumberPicker.OnValueChangeListener { _, _, _ ->
                dayPicker.maxValue = selected(pickers).getActualMaximum(Calendar.DAY_OF_MONTH)
            }
            pickers[0]?.setOnValueChangedListener(updateDays)
            pickers[1]?.setOnValueChangedListener(updateDays)
        }
        AlertDialog.Builder(context)
            .setTitle(titleText)
            .setView(row)
            .setCancelable(cancelable)
            .setNegativeButton(cancelText, null)
            .setPositiveButton(submitText) { _, _ ->
                val chosen = selected(pickers)
                // Only the year wheel is bounded by the range here, and a date outside it is moved
                // to the nearest end on submit; the library also narrows the month, day and time
                // wheels at the range ends.
                if (startDate != null && chosen.before(startDate)) chosen.timeInMillis = startDate.timeInMillis
                if (endDate != null && chosen.after(endDate)) chosen.timeInMillis = endDate.timeInMillis
                listener.onTimeSelect(chosen.time, row)
            }
            .show()
    }

    private fun selected(pickers: Array<NumberPicker?>): Calendar {
        val calendar = date.clone() as Calendar
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        for (i in 0 until 6) {
            val picker = pickers[i] ?: continue
            if (i == 2) continue
            calendar.set(fields[i], picker.value - if (i == 1) 1 else 0)
        }
        val day = pickers[2]?.value ?: date.get(Calendar.DAY_OF_MONTH)
        calendar.set(Calendar.DAY_OF_MONTH, minOf(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)))
        return calendar
    }
}
