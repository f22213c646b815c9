package com.soltenia.topik.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMFragment
import com.soltenia.topik.bean.WordPlanBean
import com.soltenia.topik.ext.logInfo
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.activity.WordStudyActivity
import com.soltenia.topik.view.adapter.ExpandableAdapter
import com.soltenia.topik.viewmodel.NewWordViewModel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_new_word.*

@BindContentView(layoutResId = R.layout.fragment_new_word)
class NewWordFragment : BaseVMFragment<NewWordViewModel>(), OnRefreshListener, OnLoadMoreListener {
    companion object {
        fun create(): NewWordFragment {
            return NewWordFragment()
        }
    }

    var page = 1

    private val adapter: ExpandableAdapter by lazy {
        ExpandableAdapter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        expandableListView.layoutManager =
            LinearLayoutManager(activity)
        expandableListView.adapter = adapter
        expandableListView.setHasFixedSize(true)
        adapter.SetExpandableAdapterInterface(object : ExpandableAdapter.ExpandableAdapterInterface {
            override fun ItemOnClickListener(position: Int, bookId: String?, title: String?) {
                val bundle = Bundle()
                bundle.putString("from", "error")
                bundle.putInt("index",position + 1)
                bundle.putString("title",title)
                bundle.putString("bookId",bookId)
                startActivity(WordStudyActivity::class.java,bundle)
            }
        })
        mSmartRefreshLayout.setOnRefreshListener(this)
        mSmartRefreshLayout.setOnLoadMoreListener(this)
        mSmartRefreshLayout.setEnableRefresh(false)
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setEnablePureScrollMode(true)
        mSmartRefreshLayout.setEnableOverScrollBounce(true)
        mSmartRefreshLayout.setEnableOverScrollDrag(true)

    }

    // MainActivity's pager resumes only the page shown (BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) and
    // never calls setUserVisibleHint, so the reload runs in onResume and the reset in onPause.
    override fun onResume() {
        super.onResume()
        logInfo(this , "NewWordFragment()")
        if (TopikAndroid.token.isNotEmpty()) {
            val map = mutableMapOf<String, String>()
            map["onlyErr"] = "1"
            map["groupByBook"] = "1"
            map[TopikAndroid.tokenName] = TopikAndroid.token
            map["pageIndex"] = page.toString()
            map["pageSize"] = "15"
            mViewModel.getPlan(map)
        }
    }

    override fun onPause() {
        super.onPause()
        immersiveStatusBar(R.color.colorPrimaryDark, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        if (TopikAndroid.token.isEmpty()) {
            adapter.setEmptyView(R.layout.empty_data_layout)
        } else {
            val map = mutableMapOf<String, String>()
            map["onlyErr"] = "1"
            map["groupByBook"] = "1"
            map[TopikAndroid.tokenName] = TopikAndroid.token
            map["pageIndex"] = page.toString()
            map["pageSize"] = "15"
            mViewModel.getPlan(map)
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.wordBean.observe(this, Observer<WordPlanBean> { it ->
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            adapter.addData(it.list)
            if (adapter.data.isEmpty()) {
                val view = LayoutInflater.from(activity)
                    .inflate(
                        R.layout.empty_data_layout,
                        null
                    )
                view.findViewById<TextView>(R.id.emptyTextView).text =
                    "暂无生词，快去学习吧~"
                adapter.setEmptyView(view)
            }
        })
        mViewModel.errorBean.observe(this, Observer<String> {

        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshLayout.finishRefresh()
    }


    override fun onLoadMore(refreshLayout: RefreshLayout) {
        refreshLayout.finishLoadMoreWithNoMoreData()

    }


}
