package com.soltenia.topik.view.fragment

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.bean.NewsCountBean
import com.soltenia.topik.bean.NewsDataBean
import com.soltenia.topik.event.OnNewsEvent
import com.soltenia.topik.event.TabNumber
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.activity.LoginActivity
import com.soltenia.topik.view.activity.PushListActivity
import com.soltenia.topik.view.adapter.NewsAdapter
import com.soltenia.topik.viewmodel.NewsViewModel
import com.cynonex.mengyuan.utils.EventManager
import kotlinx.android.synthetic.main.fragment_news.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindContentView(layoutResId = R.layout.fragment_news)
class NewsFragment : BaseVMActivity<NewsViewModel>() {
    private val newsList = ArrayList<NewsDataBean>()
    lateinit var progressDialog: ProgressDialog
    private val handler = Handler()
    private val newsAdapter: NewsAdapter by lazy {
        NewsAdapter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        val hashMap = mutableMapOf<String, String>()
        hashMap[TopikAndroid.tokenName] = TopikAndroid.token
        mViewModel.getNewsCount(hashMap)
        EventManager.register(this)
        newsFinish.visibility = View.VISIBLE
        newsFinish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.newsCountBean.observe(this, Observer<NewsCountBean> { it ->
            newsList.clear()
            newsAdapter.data.clear()
            newsAdapter.notifyDataSetChanged()
            if ((it.unreadEventCount + it.unreadSysCount) == 0) {
                newsTitleText.text = "消息"
            } else {
                newsTitleText.text = "消息(${(it.unreadSysCount) + (it.unreadEventCount)}）"
            }
            EventManager.post(TabNumber(it.unreadEventCount + it.unreadSysCount))
            val system = NewsDataBean(
                it.unreadSysCount,
                it.sysAt,
                R.mipmap.news_system,
                "系统消息",
                it.unreadSysTxt
            )
            newsList.add(system)
            val active = NewsDataBean(
                it.unreadEventCount,
                it.eventAt,
                R.mipmap.news_active,
                "最新活动",
                it.unreadEventTxt
            )
            newsList.add(active)
            newsAdapter.addData(newsList)
        })
        mViewModel.newError.observe(this, Observer<Int> {
            newsList.clear()
            newsAdapter.data.clear()
            newsAdapter.notifyDataSetChanged()
            val system = NewsDataBean(
                0,
                "",
                R.mipmap.news_system,
                "系统消息",
                "欢迎来到TOPIK助手"
            )
            newsList.add(system)
            val active = NewsDataBean(
                0,
                "",
                R.mipmap.news_active,
                "最新活动",
                "点击前往登录，获取更多活动消息"
            )
            newsList.add(active)
            newsAdapter.addData(newsList)
        })
        mViewModel.readSuccess.observe(this, Observer<Int> {
            handler.postDelayed(Runnable {
                run {
                    progressDialog.dismiss()
                }
            }, 3000)
            val hashMap = mutableMapOf<String, String>()
            hashMap[TopikAndroid.tokenName] = TopikAndroid.token
            mViewModel.getNewsCount(hashMap)
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在主线程处理
    fun onEvent(onNewsEvent: OnNewsEvent) {
        val hashMap = mutableMapOf<String, String>()
        hashMap[TopikAndroid.tokenName] = TopikAndroid.token
        mViewModel.getNewsCount(hashMap)
    }
    override fun initData() {
        super.initData()
        newsRecyclerView.layoutManager = LinearLayoutManager(this)
        newsRecyclerView.adapter = newsAdapter
        //先为RecyclerView中的item中的控件设置点击监听
        newsAdapter.addChildClickViewIds(R.id.itemNewsLayout)

        //再通过setOnItemChildClickListener()方法设置监听
        newsAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (TopikAndroid.token.isEmpty()) {
                startActivity(Intent(this@NewsFragment, LoginActivity::class.java))
            } else {
                startActivity(Intent(this@NewsFragment, PushListActivity::class.java).putExtra("position",position))
            }
        }
        cleanNews.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                cleanNews()
            }
        })
    }

    fun cleanNews() {
        progressDialog = ProgressDialog(this@NewsFragment)
        progressDialog.setMessage("正在清理")
        progressDialog.show()
        val hashMap = mutableMapOf<String, String>()
        hashMap[TopikAndroid.tokenName] = TopikAndroid.token
        hashMap["id"] = "0"
        mViewModel.readSys(hashMap)
        mViewModel.readEvent(hashMap)
    }

    override fun onDestroy() {
        // A dismiss still pending is dropped and the dialog closed here, and the screen stops
        // receiving news events.
        handler.removeCallbacksAndMessages(null)
        if (::progressDialog.isInitialized) progressDialog.dismiss()
        EventManager.unregister(this)
        super.onDestroy()
    }
}
