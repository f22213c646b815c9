/*
 * Fills each system-message row with the SystemMsgBean title, text and creation time in one
 * chained setText call. The adapter keeps no state and adds no click handling.
 */
package com.soltenia.topik.view.adapter

import com.soltenia.topik.R
import com.soltenia.topik.bean.SystemMsgBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PushListAdapter(layoutResId: Int=R.layout.item_push_layout) : BaseQuickAdapter<SystemMsgBean, BaseViewHolder>(layoutResId){

    override fun convert(holder: BaseViewHolder, item: SystemMsgBean) {
           holder.setText(R.id.itemPushTitle,item.title).setText(R.id.itemPushContent,item.txt)
               .setText(R.id.itemPushTime,item.create_time)
    }
}
