/*
 * Shows payment options as amounts in 学豆 with their price in ￥, and highlights the one row whose
 * adapter position equals mPosition.
 */
package com.soltenia.topik.view.adapter

import android.widget.LinearLayout
import com.soltenia.topik.R
import com.soltenia.topik.bean.PaySizeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PayMoneyAdapter(layoutIds: Int = R.layout.item_pay_layout): BaseQuickAdapter<PaySizeBean, BaseViewHolder>(layoutIds){

    /**
     * The value -1 matches no row, so nothing is highlighted until setPosition is called.
     * setPosition does not refresh the list, so the list must be refreshed before the new
     * highlight appears.
     */
    var mPosition = -1

    fun setPosition(position: Int) {
        this.mPosition = position
    }

    override fun convert(holder: BaseViewHolder, item: PaySizeBean) {
        holder.setText(R.id.payItemTitle,item.cash_fee+"学豆")
                .setText(R.id.payItemContent, "￥ " + item.rmb_fee)
        var payLayout = holder.getView<LinearLayout>(R.id.payItemLayout)
        if (mPosition == holder.adapterPosition){
            payLayout.setBackgroundResource(R.drawable.pay_select_bac)
        }else{
            payLayout.setBackgroundResource(R.drawable.pay_un_select_bac)
        }
    }
}
