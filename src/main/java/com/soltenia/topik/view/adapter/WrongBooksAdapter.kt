/*
 * Binds each WrongBooksBean to a row of item_wrong_layout, putting its title in both text views.
 */
package com.soltenia.topik.view.adapter

import com.soltenia.topik.R
import com.soltenia.topik.bean.WrongBooksBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WrongBooksAdapter(layoutRes: Int = R.layout.item_wrong_layout) :
    BaseQuickAdapter<WrongBooksBean, BaseViewHolder>(layoutRes) {

    override fun convert(holder: BaseViewHolder, item: WrongBooksBean) {
        // For a title "Unit 1" with 3 items, the first view reads "Unit 1 | 3 题".
        holder.setText(R.id.itemWrongTitle, item.title + " | " + item.items.size + " 题")
            .setText(R.id.itemWrongContent, item.title)
    }
}
