/*
 * Shows every collected item with the same fixed title text; no field of MineCollectBean is read
 * when binding, so all rows look alike.
 */
package com.soltenia.topik.view.adapter

import com.soltenia.topik.R
import com.soltenia.topik.bean.MineCollectBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MineCollectAdapter(layoutResId: Int = R.layout.item_mine_collect_layout) : BaseQuickAdapter<MineCollectBean, BaseViewHolder>(layoutResId){
    override fun convert(holder: BaseViewHolder, item: MineCollectBean) {

        holder.setText(R.id.item_mine_title,"限时第一课")
    }
}
