/*
 * Lists VipGoodsBean plans and tracks a single selected row in selectPosition. Clicking a row
 * stores that row's adapter position and reports the plan id, as a string, together with the
 * position through VipGoodsId. convert paints the selected row's texts white on the selectvip
 * background and all other rows in mainColor. The click handler does not rebind rows, so selection
 * styling changes only when the adapter is refreshed.
 */
package com.soltenia.topik.view.adapter

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.soltenia.topik.R
import com.soltenia.topik.bean.VipGoodsBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VIPAdapter(val layoutRes:Int=R.layout.item_vip_layout) : BaseQuickAdapter<VipGoodsBean, BaseViewHolder>(layoutRes){

    private var vipGoodsId:VipGoodsId?=null

    /**
     * -1 means no plan is selected, so every row starts with the unselected styling.
     */
    var selectPosition=-1

    fun setVipGoodsId(vipGoodsId: VipGoodsId?){
          this.vipGoodsId=vipGoodsId
    }

    override fun convert(holder: BaseViewHolder, item: VipGoodsBean) {
         holder.setText(R.id.itemVipTitle,item.title).setText(R.id.itemVipPrice,item.rmb_fee)
               .setText(R.id.itemVipOldPrice,item.original_fee)

        val view =holder.getView<ConstraintLayout>(R.id.itemVipLayout)

            // The listener is reset on each bind and reads holder.adapterPosition at click time,
            // so the stored position follows the row if it moves.
            view.setOnClickListener {
                selectPosition=holder.adapterPosition
                // The id goes through toString, so id 3 is reported as "3". Without a registered
                // callback, the click only updates selectPosition.
                vipGoodsId?.getId(item.id.toString(),holder.adapterPosition)
            }

            if (holder.adapterPosition==selectPosition){
                view.setBackgroundResource(R.mipmap.selectvip)
                holder.getView<TextView>(R.id.itemVipMoney).setTextColor(context.resources.getColor(R.color.white))
                holder.getView<TextView>(R.id.itemVipTitle).setTextColor(context.resources.getColor(R.color.white))
                holder.getView<TextView>(R.id.itemVipPrice).setTextColor(context.resources.getColor(R.color.white))
                holder.getView<TextView>(R.id.itemVipMoney).setTextColor(context.resources.getColor(R.color.white))
                holder.getView<TextView>(R.id.itemVipOldPrice).setTextColor(context.resources.getColor(R.color.white))
            }else{
                // In the unselected style the old price uses a5_color instead of mainColor, which
                // sets it apart from the current price.
                view.setBackgroundResource(R.drawable.course_linear_bac)
                holder.getView<TextView>(R.id.itemVipMoney).setTextColor(context.resources.getColor(R.color.mainColor))
                holder.getView<TextView>(R.id.itemVipTitle).setTextColor(context.resources.getColor(R.color.mainColor))
                holder.getView<TextView>(R.id.itemVipPrice).setTextColor(context.resources.getColor(R.color.mainColor))
                holder.getView<TextView>(R.id.itemVipMoney).setTextColor(context.resources.getColor(R.color.mainColor))
                holder.getView<TextView>(R.id.itemVipOldPrice).setTextColor(context.resources.getColor(R.color.a5_color))
            }
    }






    /**
     * Callback receiving the clicked plan's id as a string and its adapter position.
     */
    interface VipGoodsId{
        fun getId(id:String,position:Int)
    }


}
