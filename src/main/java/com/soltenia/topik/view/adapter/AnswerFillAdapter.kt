/*
 * Shows numbered fill-in blanks and checks each one when the keyboard's Done action fires on it.
 * On Done, the typed text is stored in the item, compared exactly with its answer, and a correct
 * or wrong icon is shown. The adapter then scans all items. Only once every blank holds text does
 * it report whether all are correct, along with all inputs joined. Returning false lets the
 * editor's own Done handling still run.
 */
package com.soltenia.topik.view.adapter

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.soltenia.topik.R
import com.soltenia.topik.bean.AnswerFillBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 题库填空题Adapter
 */
class AnswerFillAdapter(layoutRes: Int = R.layout.answer_fill_layout) : BaseQuickAdapter<AnswerFillBean, BaseViewHolder>(layoutRes) {

    override fun convert(holder: BaseViewHolder, item: AnswerFillBean) {
        holder.setText(R.id.itemFillNum, (holder.adapterPosition + 1).toString())
        val inputEdt = holder.getView<EditText>(R.id.itemFillEdt)
        val resultImg = holder.getView<ImageView>(R.id.itemFillImg)
        inputEdt.tag = holder.adapterPosition
        inputEdt.setOnEditorActionListener { tv, actionId, _ ->
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                // Worked out afresh on every Done, from all blanks as they stand now
                var allCorrect = true
                var allFilled = true
                // A non-empty entry makes the field unfocusable so it cannot be edited again;
                // pressing Done on an empty field leaves it editable.
                if (tv.text.isNotEmpty()) {
                    inputEdt.isFocusableInTouchMode = false
                    inputEdt.isFocusable = false
                }
                item.inputString = tv.text.toString()
                // Plain string equality, so case and spaces count: "abc " against an answer of
                // "abc" is wrong.
                if ((tv.text.toString() == item.answer)) {
                    item.isBoolean = true
                    resultImg.setImageResource(R.mipmap.answer_correct)
                } else {
                    item.isBoolean = false
                    resultImg.setImageResource(R.mipmap.answer_error)
                }
                // Each input is followed by a newline; inputs "a" and "b" give "a\nb\n".
                val resultBuilder = StringBuilder()
                data.forEach {
                    resultBuilder.append(it.inputString)
                    resultBuilder.append("\n")
                    if (!it.isBoolean) {
                        allCorrect = false
                    }
                    if (it.inputString.isEmpty()) {
                        allFilled = false
                    }
                }
                // Nothing is reported while any blank is empty, even if the filled ones are all
                // correct.
                if (allFilled) {
                    resultFillString?.handResult(allCorrect, resultBuilder.toString())
                }
            }
            false
        }
    }

    /**
     * Set through setResultFillString; while it is null, completed results are not passed on.
     */
    private var resultFillString: ResultFillString? = null

    fun setResultFillString(resultString: ResultFillString) {
        this.resultFillString = resultString
    }

    interface ResultFillString {
        fun handResult(isTrue: Boolean, inputString: String)
    }
}
