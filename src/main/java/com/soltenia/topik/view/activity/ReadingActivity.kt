/*
 * A Fragment, despite its name, that shows a paged list of reading articles inside a
 * SmartRefreshLayout. Pull-to-refresh resets page to 1 and load-more increments it. Both then call
 * getData, which sends the token, page, a page size of 10 and category_id 0 to readingList.
 * Results arrive through hotNewsBean, where page decides whether the list is replaced or extended.
 * A res value of -1 logs the user out and requires a new login. Tapping an item opens WebActivity.
 */
package com.soltenia.topik.view.activity

import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMFragment
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.adapter.HotNewsAdapter
import com.soltenia.topik.viewmodel.ReadingViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import java.util.LinkedHashMap

/**
 * 阅读文章列表
 */
@BindContentView(layoutResId = R.layout.fragment_tab_list)
class ReadingActivity : BaseVMFragment<ReadingViewModel>(), OnRefreshListener, OnLoadMoreListener {

    companion object {
        fun create(): ReadingActivity {
            return ReadingActivity()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        requireView().findViewById<SmartRefreshLayout>(R.id.tabSmartRefresh).autoRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.tabSmartRefresh).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.tabSmartRefresh).setOnLoadMoreListener(this)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViews).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViews).adapter = adapter
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        adapter.addChildClickViewIds(R.id.homeNewsItem)
        // Passes the article title under "content" and leaves "title" empty, along with the
        // article url and cover image.
        adapter.setOnItemChildClickListener { _, _, position ->
            val bundle = Bundle()
            bundle.putString("title", "")
            bundle.putString("content", adapter.data[position].title)
            bundle.putString("url", adapter.data[position].url)
            bundle.putString("img", adapter.data[position].cover)
            startActivity(WebActivity::class.java, bundle)
        }
    }

    /**
     * The page that was last requested: getData sends it, and the hotNewsBean observer uses it to
     * tell a refresh from a load-more.
     */
    private var page = 1
    private fun getData() {
        val map = LinkedHashMap<String, String>()
        map[TopikAndroid.tokenName] = TopikAndroid.token
        map["pageIndex"] = page.toString()
        map["pageSize"] = "10"
        map["category_id"] = "0"
        mViewModel.readingList(map)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        getData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page++
        getData()
    }

    private val adapter: HotNewsAdapter by lazy {
        HotNewsAdapter()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.hotNewsBean.observe(this){
            // Page 1 replaces the list. For example, a refresh after three loaded pages of 10
            // clears all 30 rows before the new 10 are appended.
            if (page == 1) {
                adapter.data.clear()
                adapter.notifyDataSetChanged()
                requireView().findViewById<SmartRefreshLayout>(R.id.tabSmartRefresh).finishRefresh()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.tabSmartRefresh).finishLoadMore()
                // An empty later page stops further load-more, and page stays at the value that
                // returned nothing.
                if (it.isEmpty()) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.tabSmartRefresh).finishLoadMoreWithNoMoreData()
                }
            }
            adapter.addData(it)
        }

        mViewModel.res.observe(this){
            // logout runs before the dialog is shown. The dialog cannot be cancelled, so its
            // single button is the only way to close it. activity!! throws if the fragment is no
            // longer attached.
            if (it == -1) {
                TopikAndroid.logout()
                val builder = AlertDialog.Builder(activity!!)
                builder.setTitle("温馨提示")
                builder.setMessage("登录已过期，请重新登录")
                builder.setCancelable(false)
                builder.setNegativeButton("去登录") { _, _ ->
                    startActivity(LoginActivity::class.java)
                }
                builder.create().show()
            }
        }
    }

}
