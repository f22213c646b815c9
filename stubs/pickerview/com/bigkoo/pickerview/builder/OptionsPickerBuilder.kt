// Stand-in for Android-PickerView's OptionsPickerBuilder: only the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(private val context: Context, private val listener: OnOptionsSelectListener) {
    private var titleText = ""

    fun setTitleText(text: String) = apply { titleText = text }

    /**
     * The colour and text-size setters are ignored here, while the library applies them to the
     * picker.
     */
    fun setSubmitColor(color: Int) = this

    fun setCancelColor(color: Int) = this

    fun setTitleColor(color: Int) = this

    fun setDividerColor(color: Int) = this

    fun setTextColorCenter(color: Int) = this

    fun setContentTextSize(size: Int) = this

    fun <T> build() = OptionsPickerView<T>(context, listener, titleText)
}
