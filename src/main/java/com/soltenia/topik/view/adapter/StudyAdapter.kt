/*
 * Binds each MyBookBean to a study row: title, description, a percentage label, an
 * IndicatorSeekBar set to the same process value, and a cover loaded through GlideUtil.
 */
package com.soltenia.topik.view.adapter

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.soltenia.topik.R
import com.soltenia.topik.bean.MyBookBean
import com.soltenia.topik.utils.GlideUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.warkiz.widget.IndicatorSeekBar

class StudyAdapter(layoutResId: Int=R.layout.item_study_layout) : BaseQuickAdapter<MyBookBean, BaseViewHolder>(layoutResId){

    override fun convert(holder: BaseViewHolder, item: MyBookBean) {
        // The label prefixes the process value and appends a percent sign. For example, process 40
        // shows "进度40%".
        holder.setText(R.id.itemStudyTitle,item.title).setText(R.id.itemStudyContent,item.desc)
            .setText(R.id.itemStudySeekView,"进度"+item.process.toString()+"%")
        val view=holder.getView<IndicatorSeekBar>(R.id.itemStudySeekBar)
            view.setProgress(item.process)
            // Consume all touches so the seek bar only displays progress
            view.setOnTouchListener(object :View.OnTouchListener{
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                       return true
                }
            })
        GlideUtil.loadRoundImage("https:"+item.cover,holder.getView<ImageView>(R.id.itemStudyImg),15)
    }
}
