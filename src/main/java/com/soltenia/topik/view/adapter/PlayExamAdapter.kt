/*
 * Binds each PlayExamBean to a row showing its title, and highlights the one row whose adapter
 * position equals mPosition with the selected background.
 */
package com.soltenia.topik.view.adapter

import android.widget.LinearLayout
import com.soltenia.topik.R
import com.soltenia.topik.bean.PlayExamBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PlayExamAdapter(layoutRes: Int=R.layout.item_play_exam) : BaseQuickAdapter<PlayExamBean, BaseViewHolder>(layoutRes){

    override fun convert(holder: BaseViewHolder, item: PlayExamBean) {
          holder.setText(R.id.playExamItemTitle,item.title)
               val view=holder.getView<LinearLayout>(R.id.playExamItemLayout)
               if (mPosition==holder.adapterPosition){
                   view.setBackgroundResource(R.drawable.pay_select_bac)
               }else{
                   view.setBackgroundResource(R.drawable.pay_un_select_bac)
               }
    }

    /**
     * Starts at -1 so that no row matches until setPosition is called. setPosition only stores the
     * value, so the caller must notify the adapter for rows to repaint.
     */
    var mPosition=-1

    fun setPosition(position:Int){
        mPosition=position
    }
}
