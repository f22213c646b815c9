/*
 * Switches a new-word row between open and closed from its isVisiable flag. Open shows the
 * itemNewWordLayout section with the new_word_down icon; closed hides it and shows new_word_up.
 */
package com.soltenia.topik.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.soltenia.topik.R
import com.soltenia.topik.bean.NewWordBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class NewWordAdapter(layoutResId: Int = R.layout.item_new_word): BaseQuickAdapter<NewWordBean, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: NewWordBean) {
        val layoutSlide = holder.getView<LinearLayout>(R.id.itemNewWordLayout)
        val itemImg = holder.getView<ImageView>(R.id.itemNewWordImg)
        // Both branches set the layout and the icon, so a recycled row always takes the state of
        // its new item.
        if (item.isVisiable){
            layoutSlide.visibility = View.VISIBLE
            itemImg.setImageResource(R.mipmap.new_word_down)
        }else{
            itemImg.setImageResource(R.mipmap.new_word_up)
            layoutSlide.visibility = View.GONE
        }
    }
}
