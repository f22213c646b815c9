/*
 * Renders one exam question per row: a counter, the HTML title and description, tips that start
 * hidden, and a nested list of answers. Type 3 questions get fill-in blanks built from the lines
 * of right_options. Every other type gets shuffled choices built from the lines of error_options
 * plus right_options as the single correct option. Type 2 questions also show a listen icon and
 * ask the play listener for audio. Each bind builds a new nested adapter and answer list. Their
 * callbacks store the result in this row's isBoolean, reveal the tips and forward the question id,
 * the result and a text to OnItemClickView.
 */
package com.soltenia.topik.view.adapter

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltenia.topik.R
import com.soltenia.topik.bean.AnswerBean
import com.soltenia.topik.bean.AnswerFillBean
import com.soltenia.topik.bean.ExamListBean
import com.soltenia.topik.utils.HtmlImageGetter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 题目Adapter
 */
class ExerciseAdapter(layoutRes: Int = R.layout.item_exam_layout) :
    BaseQuickAdapter<ExamListBean, BaseViewHolder>(layoutRes) {
    /**
     * Asked to play both when a type 2 item is bound and on each tap of its listen icon; while it
     * is null, nothing plays.
     */
    private var playWordInterface: PlayInterface? = null
    private var onItemClick: OnItemClickView? = null

    fun setOnItemClickView(onItemClickView: OnItemClickView?) {
        this.onItemClick = onItemClickView
    }

    override fun convert(holder: BaseViewHolder, item: ExamListBean) {
        val tipsLayout = holder.getView<LinearLayout>(R.id.itemExamLayout)
        // Shows the position over the list size minus two; for example, with 12 items, position 3
        // reads "3/10".
        holder.setText(R.id.itemExamNumber, holder.adapterPosition.toString() + "/" + (data.size - 2))
            .setText(R.id.itemExanTitleDesc, Html.fromHtml(item.title_desc))
        // Tips start hidden; non-empty tips stay hidden until an answer arrives, also in a view
        // that showed another question's tips.
        if (item.tips.isEmpty()) {
            tipsLayout.visibility = (View.GONE)
        } else {
            tipsLayout.visibility = (View.GONE)
            val tipsTv = holder.getView<TextView>(R.id.itemExanTips)
            // HtmlImageGetter receives tipsTv so that inline images in the tips can be loaded into
            // it.
            tipsTv.text = Html.fromHtml(item.tips, HtmlImageGetter(context, tipsTv), null)
        }
        val titleTv = holder.getView<TextView>(R.id.itemExanTitle)
        titleTv.text = Html.fromHtml(item.title, HtmlImageGetter(context, titleTv), null)
        val examRecycler = holder.getView<RecyclerView>(R.id.itemExamRecycler)
        val listenImg = holder.getView<ImageView>(R.id.listenImg)
        examRecycler.layoutManager = LinearLayoutManager(context)
        if (item.type == 2) {
            listenImg.visibility = View.VISIBLE
        } else {
            listenImg.visibility = View.GONE
        }
        if (item.type == 3) {
            // Each line of right_options is the answer to one blank, in order, so "a\nb" gives two
            // blanks; an empty line still makes a blank whose answer is the empty string.
            val optionArray = item.right_options.split("\n")
            val fillList = mutableListOf<AnswerFillBean>()
            optionArray.forEach {
                fillList.add(AnswerFillBean(it, false, ""))
            }
            val fillAdapter by lazy { AnswerFillAdapter() }
            examRecycler.adapter = fillAdapter
            fillAdapter.addData(fillList)
            fillAdapter.setResultFillString(object : AnswerFillAdapter.ResultFillString {
                override fun handResult(isTrue: Boolean, inputString: String) {
                    // holder.adapterPosition is read when the callback fires, not when the row was
                    // bound.
                    data[holder.adapterPosition].isBoolean = isTrue
                    // The fill path shows the tips layout even when the tips are empty, whereas
                    // the choice path keeps it hidden in that case.
                    tipsLayout.visibility = View.VISIBLE
                    onItemClick?.answerSubmit(data[holder.adapterPosition].id, isTrue, inputString)
                }
            })
        } else {
            if (item.type == 2) {
                // Playback starts as soon as a type 2 item is bound, and again on each tap of the
                // listen icon.
                playWordInterface?.startPlay(holder.adapterPosition)
                listenImg.setOnClickListener {
                    playWordInterface?.startPlay(holder.adapterPosition)
                }
            }
            // Empty lines are dropped, so "x\n\ny" gives two wrong options. The whole
            // right_options string is then added as the correct option, and the order is shuffled
            // anew on each bind.
            val optionArray = item.error_options.split("\n")
            val arrayList = mutableListOf<AnswerBean>()
            optionArray.forEach {
                if (it.isNotEmpty()) {
                    arrayList.add(AnswerBean(it, false, false, false))
                }
            }
            arrayList.add(AnswerBean(item.right_options, true, false, false))
            arrayList.shuffle()
            val answerAdapter by lazy { AnswerAdapter() }
            examRecycler.adapter = answerAdapter
            answerAdapter.addData(arrayList)
            answerAdapter.setAnswerAdapterInterface(object : AnswerAdapter.AnswerAdapterInterface {
                override fun onLayoutClick(isBoolean: Boolean) {
                    data[holder.adapterPosition].isBoolean = isBoolean
                    if (item.tips.isEmpty()) {
                        tipsLayout.visibility = (View.GONE)
                    } else {
                        tipsLayout.visibility = (View.VISIBLE)
                    }
                    // The choice path sends the question's title as the text, while the fill path
                    // sends the joined inputs.
                    onItemClick?.answerSubmit(
                        data[holder.adapterPosition].id,
                        isBoolean,
                        data[holder.adapterPosition].title
                    )
                }
            })
        }
    }

    fun setPlayInterface(playWordInterface: PlayInterface?) {
        this.playWordInterface = playWordInterface
    }

    interface PlayInterface {
        fun startPlay(position: Int)
    }

    interface OnItemClickView {
        fun answerSubmit(exercise_id: Int, isBoolean: Boolean, title: String)
    }
}
