// Stand-in for Android-PickerView's OnTimeSelectListener: only the members this app calls.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date?, v: View?)
}
