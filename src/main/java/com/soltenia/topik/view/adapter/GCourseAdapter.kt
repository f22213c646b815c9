/*
 * Labels each grammar course row with its id inside a fixed lesson caption; for id 3 the text
 * reads "语法学习第3课".
 */
package com.soltenia.topik.view.adapter

import com.soltenia.topik.R
import com.soltenia.topik.bean.GCourseBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GCourseAdapter(layoutResId: Int = R.layout.item_course_layout) :
    BaseQuickAdapter<GCourseBean, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: GCourseBean) {
        holder.setText(R.id.itemCourseTitle, "语法学习第" + item.id + "课")
    }
}
