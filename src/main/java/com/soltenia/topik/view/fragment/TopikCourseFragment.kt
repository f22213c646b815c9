/*
 * Shows a vertical list of eight course entries built locally, without any data request. initView
 * fills mList with beans labelled 1 to 8, gives that list to the adapter and attaches the adapter
 * to the RecyclerView from the bound layout.
 */
package com.soltenia.topik.view.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.soltenia.topik.R
import com.soltenia.topik.base.BaseFragment
import com.soltenia.topik.bean.GCourseBean
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.adapter.GCourseAdapter
import kotlinx.android.synthetic.main.fragment_topik_course.*

@BindContentView(R.layout.fragment_topik_course)
class TopikCourseFragment : BaseFragment() {

    private val gCourseAdapter: GCourseAdapter by lazy { GCourseAdapter() }
    val mList = arrayListOf<GCourseBean>()

    companion object {
        fun create(): TopikCourseFragment {
            return TopikCourseFragment()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        // Each label is the loop index as text, "1" through "8".
        for (index in 1..8) {
            val gCourseBean=GCourseBean("$index")
            mList.add(gCourseBean)
        }
        gCourseAdapter.setNewInstance(mList)
        mRecyclerView.adapter = gCourseAdapter
    }


}
