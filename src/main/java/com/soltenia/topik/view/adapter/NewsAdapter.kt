/*
 * Binds each news row with its time, title and content, a count badge, and an image loaded by
 * Glide from imgRes.
 */
package com.soltenia.topik.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.soltenia.topik.R
import com.soltenia.topik.bean.NewsDataBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class NewsAdapter(layoutResId: Int = R.layout.item_news_layout): BaseQuickAdapter<NewsDataBean, BaseViewHolder>(layoutResId){
    override fun convert(holder: BaseViewHolder, item: NewsDataBean) {
        holder.setText(R.id.itemNewsTime,item.time)
                .setText(R.id.itemNewsTitle,item.title)
                .setText(R.id.itemNewsContent,item.content)
        val tvCount = holder.getView<TextView>(R.id.itemNewsCount)
        // A count of zero or below hides the badge; a count of 5 shows the badge with "5".
        if (item.count>0){
            tvCount.text = item.count.toString()
            tvCount.visibility = View.VISIBLE
        }else{
            tvCount.visibility = View.GONE
        }
        // imgRes serves both as the load source and as the placeholder shown until the load
        // finishes.
        Glide.with(context)
                .load(item.imgRes)
                .placeholder(item.imgRes)
                .into(holder.getView<ImageView>(R.id.itemNewsImg))
    }
}
