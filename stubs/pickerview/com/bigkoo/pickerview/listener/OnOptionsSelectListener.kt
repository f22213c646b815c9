// Stand-in for Android-PickerView's OnOptionsSelectListener: only the members this app calls.
package com.bigkoo.pickerview.listener

import android.view.View

fun interface OnOptionsSelectListener {
    fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?)
}
