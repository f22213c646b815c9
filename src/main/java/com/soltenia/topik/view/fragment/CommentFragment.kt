/*
 * Shows a vertical list of comments built locally from CommentDataBean entries; initView fills the
 * list, then attaches a layout manager, the adapter and the data.
 */
package com.soltenia.topik.view.fragment

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.soltenia.topik.R
import com.soltenia.topik.base.BaseFragment
import com.soltenia.topik.bean.CommentDataBean
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.adapter.CommentAdapter
import kotlinx.android.synthetic.main.fragment_comment.*

@BindContentView(R.layout.fragment_comment)
class CommentFragment : BaseFragment() {

    companion object{
        fun create(): CommentFragment {
            return CommentFragment()
        }
    }

    // Kept by the fragment, so it outlives the view; hence the clear before refilling.
    val mList = ArrayList<CommentDataBean>()

    // Created on first access and kept for the fragment's lifetime, so a recreated view gets the
    // same adapter.
    val commentAdapter by lazy { CommentAdapter() }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Fills the list with 59 identical placeholder entries, since 1 until 60 excludes 60; a
        // recreated view starts from an empty list again.
        mList.clear()
        for (i in 1.until(60)){
            val bean = CommentDataBean("李小明")
            mList.add(bean)
        }

        commentRecycler.layoutManager = LinearLayoutManager(activity)
        commentRecycler.adapter = commentAdapter
        commentAdapter.setNewInstance(mList)
    }


}
