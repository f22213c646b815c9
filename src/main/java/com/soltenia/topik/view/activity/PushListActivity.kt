/*
 * Shows one of two push-message lists, picked by the integer "position" extra: 0 means system
 * messages and any other value means activity messages. That choice sets the title and decides
 * which view-model call is made for loading, deleting and marking as read. initView reads the
 * extra and sets up the list, initData asks for page 1 and handles row deletion, and startObserve
 * appends each delivery from systemMsgBean. Each delivery also sends a read request with id "0",
 * and a readSuccess value of 1 posts OnNewsEvent through EventManager.
 */
package com.soltenia.topik.view.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.adapter.PushListAdapter
import com.soltenia.topik.viewmodel.PushListViewModel
import com.soltenia.topik.widget.RecycleViewDivider
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.cynonex.mengyuan.utils.EventManager
import com.soltenia.topik.event.OnNewsEvent

import java.util.LinkedHashMap

/**
 * 推送列表
 */
@BindContentView(layoutResId = R.layout.activity_push_list)
class PushListActivity : BaseVMActivity<PushListViewModel>() {


    /**
     * Set from the intent in initView and read later by initData and the observers, so initData
     * needs initView to have run first.
     */
    var position = 0
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        // The launching intent must carry extras, or the !! throws; when the "position" key is
        // missing, getInt returns 0 and the system list is shown.
        position = intent.extras!!.getInt("position")
        if (position == 0) {
            findViewById<TextView>(R.id.title_bar_s_text).text = "系统消息"
        } else {
            findViewById<TextView>(R.id.title_bar_s_text).text = "活动消息"
        }
        findViewById<RecyclerView>(R.id.pushListRecycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.pushListRecycler).adapter = adapter
        findViewById<ImageView>(R.id.title_bar_s_img).setOnClickListener { finish() }
        findViewById<SmartRefreshLayout>(R.id.pushSmart).setOnRefreshListener { it.finishRefresh() }
        findViewById<SmartRefreshLayout>(R.id.pushSmart).setOnLoadMoreListener { it.finishLoadMore() }
        findViewById<RecyclerView>(R.id.pushListRecycler).addItemDecoration(
            RecycleViewDivider(
                this,
                LinearLayoutManager.VERTICAL, 2, resources.getColor(R.color.type_line_color)
            )
        )
    }

    override fun initData() {
        super.initData()
        val map = LinkedHashMap<String, String>()
        map[TopikAndroid.tokenName] = TopikAndroid.token
        map["pageIndex"] = "1"
        if (position == 0)
            mViewModel.getSystemList(map)
        else mViewModel.eventList(map)
        adapter.addChildClickViewIds(R.id.tv_delete)
        // The lambda's position is the row index and shadows the field, so this.position is used
        // to pick the list. The row is removed locally right after the delete request is sent,
        // without waiting for its result.
        adapter.setOnItemChildClickListener { _, _, position ->
            val hashMap = LinkedHashMap<String, String>()
            hashMap[TopikAndroid.tokenName] = TopikAndroid.token
            hashMap["id"] = adapter.data[position].id.toString()
            if (this.position == 0)
                mViewModel.delSys(hashMap)
            else mViewModel.delEvent(hashMap)
            adapter.remove(position)
        }
        adapter.setEmptyView(R.layout.empty_layout)
    }

    /**
     * Created lazily on first use in initView, so the recycler, the click handler and the observer
     * all share this one instance.
     */
    val adapter: PushListAdapter by lazy {
        PushListAdapter()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.systemMsgBean.observe(this) {
            adapter.addData(it)
            val map = LinkedHashMap<String, String>()
            map[TopikAndroid.tokenName] = TopikAndroid.token
            map["id"] = "0"
            if (position == 0) mViewModel.readSys(map) else mViewModel.readEvent(map)

        }
        mViewModel.readSuccess.observe(this) {
            if (it == 1) {
                EventManager.post(OnNewsEvent())
            }
        }
    }

}
