/*
 * Binds each comment row by filling in only the commenter's name; all other views in the row keep
 * their layout defaults.
 */
package com.soltenia.topik.view.adapter

import com.soltenia.topik.R
import com.soltenia.topik.bean.CommentDataBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 评论Adapter
 */
class CommentAdapter(layoutResId: Int = R.layout.item_comment_layout) : BaseQuickAdapter<CommentDataBean, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: CommentDataBean) {
        holder.setText(R.id.itemCommentName,item.name)
    }
}
