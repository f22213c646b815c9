/*
 * Binds each CashLogBean to a row with its note and time, and shows cash_fee signed and colored
 * according to the entry's type.
 */
package com.soltenia.topik.view.adapter

import android.widget.TextView
import com.soltenia.topik.R
import com.soltenia.topik.bean.CashLogBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class StudyBeanAdapter(layoutResId: Int= R.layout.item_cash_log) : BaseQuickAdapter<CashLogBean, BaseViewHolder>(layoutResId){

    override fun convert(holder: BaseViewHolder, item: CashLogBean) {
             holder.setText(R.id.itemCashLogTitle,item.note).setText(R.id.itemCashLogTime,item.create_time)
                  val view=holder.getView<TextView>(R.id.itemCashLogPrice)
                   // Only a type exactly equal to "in" counts as incoming. For example, cash_fee
                   // "5" shows "+5" in red_text, while any other type shows "-5" in
                   // home_title_text.
                   if (item.type=="in"){
                       view.setTextColor(context.resources.getColor(R.color.red_text))
                       view.text="+"+item.cash_fee
                   }else{
                       view.setTextColor(context.resources.getColor(R.color.home_title_text))
                       view.text="-"+item.cash_fee
                   }
    }
}
