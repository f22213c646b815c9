/*
 * Shows a vertical course list built locally from CourseListBean entries; initView fills the list,
 * then attaches a layout manager, the adapter and the data.
 */
package com.soltenia.topik.view.fragment

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.soltenia.topik.R
import com.soltenia.topik.base.BaseFragment
import com.soltenia.topik.bean.CourseListBean
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.adapter.CourseListAdapter
import kotlinx.android.synthetic.main.fragment_course.*

@BindContentView(R.layout.fragment_course)
class CourseFragment : BaseFragment() {
    companion object{
        fun create(): CourseFragment {
            return CourseFragment()
        }
    }

    // Kept by the fragment, so it outlives the view; hence the clear before refilling.
    val mList = ArrayList<CourseListBean>()
    // Created on first access and kept for the fragment's lifetime, so a recreated view gets the
    // same adapter.
    val courseListAdapter by lazy { CourseListAdapter() }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Creates 20 entries named "1" to "20"; until excludes 21. A recreated view starts from
        // an empty list again.
        mList.clear()
        for (i in 1.until(21)){
            val bean = CourseListBean("$i")
            mList.add(bean)
        }

        courseListRecycler.layoutManager = LinearLayoutManager(activity)
        courseListRecycler.adapter = courseListAdapter
        courseListAdapter.setNewInstance(mList)
    }

}
