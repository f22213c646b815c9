/*
 * Lists the signed-in user's wrong-question books and opens practice for a tapped book. When a
 * token exists, initView and onResume both call FaqViewModel.getByAll with the token and fixed
 * filters. In startObserve, the wrongList observer replaces the adapter's rows and the error
 * observer shows a toast. Without a token no request is made and the empty layout is shown. The
 * refresh layout only gives over-scroll effects, so its refresh and load-more callbacks close at
 * once.
 */
package com.soltenia.topik.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMFragment
import com.soltenia.topik.bean.WrongBooksBean
import com.soltenia.topik.ext.logInfo
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.activity.ExerciseActivity
import com.soltenia.topik.view.adapter.WrongBooksAdapter
import com.soltenia.topik.viewmodel.FaqViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_new_word.*

@BindContentView(R.layout.fragment_new_word)
class WrongTopicFragment :
    BaseVMFragment<FaqViewModel>(), OnLoadMoreListener, OnRefreshListener {

    companion object {
        fun create(): WrongTopicFragment {
            return WrongTopicFragment()
        }
    }

    private val wrongBooksAdapter: WrongBooksAdapter by lazy { WrongBooksAdapter() }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        newsTv.setText("错题")
        mSmartRefreshLayout.setOnRefreshListener(this)
        mSmartRefreshLayout.setOnLoadMoreListener(this)

        expandableListView.layoutManager = LinearLayoutManager(activity)
        expandableListView.adapter = wrongBooksAdapter
        expandableListView.setHasFixedSize(true)
        //点击错题本进入练习
        wrongBooksAdapter.addChildClickViewIds(R.id.wrongLayout)
        wrongBooksAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Passes the tapped book to ExerciseActivity as strings: its book_id, its title,
                // source "2", and pageSize as the count of its items (a book with 12 items sends
                // "12").
                val bundle = Bundle()
                bundle.putString("id", wrongBooksAdapter.data[position].book_id.toString())
                bundle.putString("title", wrongBooksAdapter.data[position].title.toString())
                bundle.putString("source", "2")
                bundle.putString(
                    "pageSize",
                    wrongBooksAdapter.data[position].items.size.toString()
                )
                startActivity(ExerciseActivity::class.java, bundle)
            }
        })
        // Refresh and load-more are both turned off, so pulls on the layout only bounce and do not
        // start a reload.
        mSmartRefreshLayout.setEnableRefresh(false)
        mSmartRefreshLayout.setEnableLoadMore(false)
        // 是否启用纯滚动模式
        mSmartRefreshLayout.setEnablePureScrollMode(true)
        mSmartRefreshLayout.setEnableOverScrollBounce(true)//是否启用越界回弹
        mSmartRefreshLayout.setEnableOverScrollDrag(true)//是否启用越界拖动
        // With no token nothing is requested, so the empty layout's own default text stays on
        // screen.
        if (TopikAndroid.token.isEmpty()) {
            wrongBooksAdapter.setEmptyView(R.layout.empty_data_layout)
        }else{
            // onResume builds the same three entries, so a change to these filters has to be made
            // in both places.
            val map = mutableMapOf<String, String>()
            map[TopikAndroid.tokenName] = TopikAndroid.token
            map["source"] = "2"
            map["groupByBook"] = "1"
            mViewModel.getByAll(map)
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.wrongList.observe(this, object : Observer<List<WrongBooksBean>> {
            override fun onChanged(value: List<WrongBooksBean>) {
                // Clearing and notifying before addData makes each emission replace the rows
                // instead of appending, so repeated loads do not duplicate books.
                wrongBooksAdapter.data.clear()
                wrongBooksAdapter.notifyDataSetChanged()
                wrongBooksAdapter.addData(value)
                // The custom empty view is set only after an empty result, and it is inflated
                // fresh with its own message in place of the layout's default text.
                if (wrongBooksAdapter.data.isEmpty()) {
                    val emptyView = LayoutInflater.from(activity)
                        .inflate(R.layout.empty_data_layout, null)
                    val emptyTextView = emptyView.findViewById<TextView>(R.id.emptyTextView)
                    emptyTextView.setText("暂无错题，快去练习吧~")
                    wrongBooksAdapter.setEmptyView(emptyView)
                }
            }
        })
        mViewModel.error.observe(this, object : Observer<String> {
            override fun onChanged(value: String?) {
                // Kotlin's toString on a null value returns the text "null", so a null error still
                // produces a toast.
                value.toString().showToast()
            }
        })
    }
    // MainActivity's pager resumes only the page shown (BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) and
    // never calls setUserVisibleHint, so the reload runs in onResume and the reset in onPause.
    override fun onResume() {
        super.onResume()
        logInfo("WrongTopicFragment()")
        // Reloads on every resume while signed in, so the list is fetched again each time the page
        // returns. This runs in addition to the request made in initView.
        if (TopikAndroid.token.isNotEmpty()){
            val map = mutableMapOf<String, String>()
            map[TopikAndroid.tokenName] = TopikAndroid.token
            map["source"] = "2"
            map["groupByBook"] = "1"
            mViewModel.getByAll(map)
        }
    }

    override fun onPause() {
        super.onPause()
        // Sets the status bar back to colorPrimaryDark each time this page pauses.
        immersiveStatusBar(R.color.colorPrimaryDark, false)
    }
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Ends any load-more at once and marks it as having no more data, since no page parameter
        // is ever sent.
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Closes the refresh at once, because reloading happens only through initView and
        // onResume.
        refreshLayout.finishRefresh()
    }

}
