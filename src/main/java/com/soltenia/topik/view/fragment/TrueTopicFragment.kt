/*
 * Shows four locally built exam-paper cards in a two-column grid, reusing the course fragment's
 * layout. initView creates the beans, sets the grid manager, then gives the list to the adapter
 * before attaching it to the RecyclerView.
 */
package com.soltenia.topik.view.fragment

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.soltenia.topik.R
import com.soltenia.topik.base.BaseFragment
import com.soltenia.topik.bean.TrueTopikBean
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.adapter.TrueTopikAdapter
import kotlinx.android.synthetic.main.fragment_topik_course.*

@BindContentView(R.layout.fragment_topik_course)
class TrueTopicFragment : BaseFragment() {

    companion object {
        fun create(): TrueTopicFragment {
            return TrueTopicFragment()
        }
    }

    val list=arrayListOf<TrueTopikBean>()
    val trueTopikAdapter by lazy { TrueTopikAdapter() }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Each title ends in the index 1 to 4, so the two-column grid holds two rows of two cards.
        for (i in 1..4){
            val trueTopikBean=TrueTopikBean("2020真题试卷 $i")
            list.add(trueTopikBean)
        }
        mRecyclerView.layoutManager=GridLayoutManager(activity,2)
        trueTopikAdapter.setNewInstance(list)
        mRecyclerView.adapter=trueTopikAdapter
    }
}
