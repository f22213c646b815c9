/*
 * Binds each hot news row with its title and show_time, and loads its cover into newsImg through
 * GlideUtil.loadRoundImage with a rounding value of 10.
 */
package com.soltenia.topik.view.adapter

import android.widget.ImageView
import com.soltenia.topik.R
import com.soltenia.topik.bean.HotNewsBean
import com.soltenia.topik.utils.GlideUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HotNewsAdapter(layoutRes: Int = R.layout.item_hot_news) : BaseQuickAdapter<HotNewsBean, BaseViewHolder>(layoutRes) {
    override fun convert(holder: BaseViewHolder, item: HotNewsBean) {
        holder.setText(R.id.newsTitle, item.title)
                .setText(R.id.newsTime, item.show_time)
        GlideUtil.loadRoundImage(item.cover, holder.getView<ImageView>(R.id.newsImg),10)
    }
}
