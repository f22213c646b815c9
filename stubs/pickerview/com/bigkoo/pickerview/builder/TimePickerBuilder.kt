// Stand-in for Android-PickerView's TimePickerBuilder: only the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var type = booleanArrayOf(true, true, true, false, false, false)
    private var labels = arrayOf("", "", "", "", "", "")
    private var cancelText = "Cancel"
    private var submitText = "OK"
    private var titleText = ""
    private var cancelable = true
    private var cyclic = false
    private var date: Calendar? = null
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null

    fun setType(type: BooleanArray) = apply { this.type = type }

    fun setCancelText(text: String) = apply { cancelText = text }

    fun setSubmitText(text: String) = apply { submitText = text }

    /**
     * Size, colour, centre-label and dialog settings are ignored here, unlike the library, and the
     * picker is always an AlertDialog whatever isDialog is given.
     */
    fun setContentTextSize(size: Int) = this

    fun setTitleSize(size: Int) = this

    fun setTitleText(text: String) = apply { titleText = text }

    fun setOutSideCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun isCyclic(cyclic: Boolean) = apply { this.cyclic = cyclic }

    fun setSubmitColor(color: Int) = this

    fun setCancelColor(color: Int) = this

    fun setTitleColor(color: Int) = this

    fun setDividerColor(color: Int) = this

    fun setTextColorCenter(color: Int) = this

    fun setTitleBgColor(color: Int) = this

    fun setBgColor(color: Int) = this

    fun setDate(date: Calendar) = apply { this.date = date }

    fun setRangDate(startDate: Calendar, endDate: Calendar) = apply {
        this.startDate = startDate
        this.endDate = endDate
    }

    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) = apply {
        labels = arrayOf(year, month, day, hours, mins, seconds)
    }

    fun isCenterLabel(centerLabel: Boolean) = this

    fun isDialog(dialog: Boolean) = this

    fun build() = TimePickerView(
        context, listener, type, labels, cancelText, submitText, titleText, cancelable, cyclic,
        date ?: Calendar.getInstance(), startDate, endDate
    )
}
