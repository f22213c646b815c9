/*
 * Shows one multiple-choice option per row and takes exactly one answer per list. Each AnswerBean
 * carries three flags: isBoolean marks the right option, isTrue makes convert paint it as correct,
 * and isClick locks the list. A tap paints the tapped row correct or wrong. After a wrong pick it
 * flags the right option with isTrue and redraws the list, so that option is shown as correct too.
 * It then reports the result to the listener and locks every item.
 */
package com.soltenia.topik.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.soltenia.topik.R
import com.soltenia.topik.bean.AnswerBean
import com.soltenia.topik.ext.logInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 题库Adapter
 */
class AnswerAdapter(layoutRes: Int = R.layout.item_answer_layout) :
    BaseQuickAdapter<AnswerBean, BaseViewHolder>(layoutRes) {
    /**
     * Receives the result of the one choice. While it is null, taps still style the rows and lock
     * the list, but nothing is reported.
     */
    private var answerAdapterInterface: AnswerAdapterInterface? = null

    fun setAnswerAdapterInterface(answerInterface: AnswerAdapterInterface) {
        this.answerAdapterInterface = answerInterface
    }

    override fun convert(holder: BaseViewHolder, item: AnswerBean) {
        val answerNumTv = holder.getView<TextView>(R.id.itemAnswerNum)
        // Only positions 0 to 3 get a number label and title text; any later row keeps whatever
        // its layout or a recycled view already held.
        if (holder.adapterPosition == 0) {
            answerNumTv.text = "1"
            holder.setText(R.id.itemAnswerTitle, item.title.toString())
        } else if (holder.adapterPosition == 1) {
            answerNumTv.text = "2"
            holder.setText(R.id.itemAnswerTitle, item.title.toString())
        } else if (holder.adapterPosition == 2) {
            answerNumTv.text = "3"
            holder.setText(R.id.itemAnswerTitle, item.title.toString())
        } else if (holder.adapterPosition == 3) {
            answerNumTv.text = "4"
            holder.setText(R.id.itemAnswerTitle, item.title.toString())
        }
        val answerImage = holder.getView<ImageView>(R.id.itemAnswerImg)
        val answerLayout = holder.getView<LinearLayout>(R.id.itemAnswerLayout)
        // Only the click handler below sets isTrue, on the right option after a wrong pick; the
        // redraw it triggers reaches this branch.
        if (item.isTrue) {
            answerLayout.setBackgroundResource(R.drawable.answer_bac)
            answerImage.setImageResource(R.mipmap.answer_correct)
        }
        answerLayout.performClick()
        answerLayout.setOnClickListener {
            // Once any option has been chosen, every item has isClick set, so later taps on any
            // row only log and return.
            if (item.isClick) {
                logInfo(this, "msg:返回")
                return@setOnClickListener
            }
            if (item.isBoolean) {
                answerLayout.setBackgroundResource(R.drawable.answer_bac)
                answerImage.setImageResource(R.mipmap.answer_correct)
            } else {
                // Flags the right option and redraws so convert paints it through the isTrue
                // branch; the tapped wrong row is styled directly below.
                data.forEach {
                    if (it.isBoolean) {
                        it.isTrue = true
                        notifyDataSetChanged()
                    }
                }
                answerLayout.setBackgroundResource(R.drawable.answer_error_bac)
                answerImage.setImageResource(R.mipmap.answer_error)
            }
            // Sends whether the tapped option was the right one.
            answerAdapterInterface?.onLayoutClick(item.isBoolean)
            // Locks every option, so the list accepts no further answers.
            data.indices.forEach {
                data[it].isClick = true
            }
        }
    }

    interface AnswerAdapterInterface {
        fun onLayoutClick(isBoolean: Boolean)
    }
}
