/*
 * Fills each row's text view with the TrueTopikBean title. No state is kept beyond
 * BaseQuickAdapter's data list.
 */
package com.soltenia.topik.view.adapter

import com.soltenia.topik.R
import com.soltenia.topik.bean.TrueTopikBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TrueTopikAdapter(layoutResId: Int=R.layout.item_true_layout) : BaseQuickAdapter<TrueTopikBean, BaseViewHolder>(layoutResId){
    override fun convert(holder: BaseViewHolder, item: TrueTopikBean) {
          holder.setText(R.id.itemTrueText,item.title)
    }
}
