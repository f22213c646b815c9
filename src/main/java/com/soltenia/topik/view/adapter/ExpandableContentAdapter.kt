/*
 * Lists the entries under one title, showing each WordListContent's kr_words in the
 * expandedContent view; ExpandableAdapter creates one per bound row and handles taps on that view.
 */
package com.soltenia.topik.view.adapter

import com.soltenia.topik.R
import com.soltenia.topik.bean.WordListContent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ExpandableContentAdapter(layoutRes: Int = R.layout.item_content_layout) : BaseQuickAdapter<WordListContent, BaseViewHolder>(layoutRes) {
    override fun convert(holder: BaseViewHolder, item: WordListContent) {

        holder.setText(R.id.expandedContent, item.kr_words)

    }
}
