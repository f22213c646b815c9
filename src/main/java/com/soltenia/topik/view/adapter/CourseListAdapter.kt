/*
 * Binds each row of the list by setting only the item's id into the itemListNum view.
 */
package com.soltenia.topik.view.adapter

import com.soltenia.topik.R
import com.soltenia.topik.bean.CourseListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 题库Listadapter
 */
class CourseListAdapter(layoutResId: Int = R.layout.item_course_list) : BaseQuickAdapter<CourseListBean, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: CourseListBean) {
        holder.setText(R.id.itemListNum,item.id)
    }
}
