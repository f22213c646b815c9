/*
 * Shows a paged list of category 1 articles with pull-to-refresh and load-more, opening a tapped
 * article in WebActivity. The page field ties it together: onRefresh resets it to 1, onLoadMore
 * increments it, both call getData to request through the view model, and the hotNewsBean observer
 * reads page to decide whether results replace or extend the list.
 */
package com.soltenia.topik.view.fragment

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMFragment
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.activity.WebActivity
import com.soltenia.topik.view.adapter.HotNewsAdapter
import com.soltenia.topik.viewmodel.HomeViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_recycler.*

@BindContentView(R.layout.fragment_recycler)
class ExamInfoFragment : BaseVMFragment<HomeViewModel>(), OnRefreshListener, OnLoadMoreListener {

    companion object {
        fun create(): ExamInfoFragment {
            return ExamInfoFragment()
        }
    }

    // Next page to request; 1 marks a fresh load whose result replaces the list.
    private var page = 1

    private val adapter: HotNewsAdapter by lazy { HotNewsAdapter() }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        fragmentRecycler.layoutManager = LinearLayoutManager(activity)

        refreshLayout.autoRefresh()
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)

        fragmentRecycler.adapter = adapter
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        adapter.addChildClickViewIds(R.id.homeNewsItem)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            // Reads the fragment's own adapter at position i; title is sent empty and the article
            // title goes into content.
            override fun onItemChildClick(adapter1: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val bundle = Bundle()
                bundle.putString("title", "")
                bundle.putString("content", adapter.data[i].title)
                bundle.putString("url", adapter.data[i].url)
                bundle.putString("img", adapter.data[i].cover)
                startActivity(WebActivity::class.java, bundle)
            }
        })
    }

    fun getData() {
        val map = mutableMapOf<String, String>()
        map["category_id"] = "1"
        // After a refresh and two load-mores page is 3, so pageIndex is "3" with pageSize "10".
        map["pageIndex"] = page.toString()
        map["pageSize"] = "10"
        map["api_access_token"] = TopikAndroid.token
        mViewModel.articleList(map)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        getData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page++
        getData()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.hotNewsBean.observe(this, Observer {
            // Page 1 is a fresh load: old rows are dropped and the refresh indicator stopped; any
            // later page only ends the load-more indicator.
            if (page == 1) {
                adapter.data.clear()
                adapter.notifyDataSetChanged()
                refreshLayout.finishRefresh()
            } else {
                refreshLayout.finishLoadMore()
            }

            adapter.addData(it)

            // Set only when nothing is left after appending, which means a first page that
            // returned no items.
            if (adapter.data.size == 0) adapter.setEmptyView(R.layout.empty_layout)
        })
    }
}
