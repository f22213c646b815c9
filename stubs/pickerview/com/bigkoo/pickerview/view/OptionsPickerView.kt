// Stand-in for Android-PickerView's OptionsPickerView: a dialog with one wheel of options.
package com.bigkoo.pickerview.view

import android.app.AlertDialog
import android.content.Context
import android.widget.NumberPicker
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

class OptionsPickerView<T>(
    private val context: Context,
    private val listener: OnOptionsSelectListener,
    private val titleText: String
) {
    private var items: List<T> = emptyList()

    fun setPicker(items: List<T>) {
        this.items = items
    }

    fun show() {
        if (items.isEmpty()) return
        val picker = NumberPicker(context)
        picker.minValue = 0
        picker.maxValue = items.size - 1
        // Items are always shown through toString here, while the library uses getPickerViewText
        // for items that implement IPickerViewData.
        picker.displayedValues = items.map { it.toString() }.toTypedArray()
        picker.wrapSelectorWheel = false
        AlertDialog.Builder(context)
            .setTitle(titleText)
            .setView(picker)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener.onOptionsSelect(picker.value, 0, 0, picker) }
            .show()
    }
}
