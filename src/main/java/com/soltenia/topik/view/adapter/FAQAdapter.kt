/*
 * Shows each FAQ item's id, title and body, and reflects its isOpen flag: when open, the body is
 * visible and the arrow image is turned 180 degrees; otherwise the body is hidden and the arrow is
 * unrotated.
 */
package com.soltenia.topik.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.soltenia.topik.R
import com.soltenia.topik.bean.FAQDataBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FAQAdapter(layoutResId: Int = R.layout.item_faq_layout): BaseQuickAdapter<FAQDataBean, BaseViewHolder>(layoutResId){


    override fun convert(holder: BaseViewHolder, item: FAQDataBean) {
        holder.setText(R.id.itemFaqTag,item.id)
                .setText(R.id.itemFaqTitle,item.title)
                .setText(R.id.itemFaqContent,item.body)
        val imageView = holder.getView<ImageView>(R.id.itemFaqImg)
        // Both visibility and rotation are set on every bind, so a recycled row never keeps the
        // open state of the item it showed before.
        holder.getView<TextView>(R.id.itemFaqContent).visibility = if (item.isOpen) View.VISIBLE else View.GONE
        if (item.isOpen){
            imageView.rotation = 180f
        }else{
            imageView.rotation = 0f
        }
    }
}
