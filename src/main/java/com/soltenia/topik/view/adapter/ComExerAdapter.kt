/*
 * Binds one exercise-set row: it loads the cover with rounded corners and fills in the title, the
 * question count as "共N题", the second title and the price.
 */
package com.soltenia.topik.view.adapter

import android.widget.ImageView
import com.soltenia.topik.R
import com.soltenia.topik.bean.ComExerBean
import com.soltenia.topik.utils.GlideUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 全部Adapter
 */
class ComExerAdapter(layoutRes: Int = R.layout.item_com_exer) :
    BaseQuickAdapter<ComExerBean, BaseViewHolder>(layoutRes) {
    override fun convert(holder: BaseViewHolder, item: ComExerBean) {
        // 10 is handed to GlideUtil.loadRoundImage as the corner value; its unit is decided there.
        GlideUtil.loadRoundImage(
            item.cover,
            holder.getView<ImageView>(R.id.itemExerListImg),
            10
        )
        holder.setText(R.id.itemExerListTitle, item.title)
            .setText(R.id.itemExerCourseNum, "共" + item.count + "题")
            .setText(R.id.itemExerListTitle, item.title)
            .setText(R.id.itemExerListContent, item.title2)
            .setText(R.id.itemExerListPrice, item.price.toString())
    }
}
