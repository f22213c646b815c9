/*
 * Binds each WrongItemsBean to a row of item_content_layout that shows only its title.
 */
package com.soltenia.topik.view.adapter

import android.text.Html
import android.widget.TextView

import com.soltenia.topik.R
import com.soltenia.topik.bean.WrongItemsBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WrongItemsAdapter(layoutRes: Int = R.layout.item_content_layout) :
    BaseQuickAdapter<WrongItemsBean, BaseViewHolder>(layoutRes) {

    override fun convert(holder: BaseViewHolder, item: WrongItemsBean) {
        // The title is parsed as HTML, so tags in it render as styled text instead of appearing
        // literally.
        holder.getView<TextView>(R.id.expandedContent).text = Html.fromHtml(item.title)
    }

}
