/*
 * Shows the user's study-bean balance and a paged log of bean entries, and lets the user buy beans
 * with WeChat Pay from a bottom sheet. initView wires the refresh layout and list, then asks the
 * view model for the first log page and the balance. initData loads the purchasable packages.
 * Every result comes back through a LiveData observer set up in startObserve: the log observer
 * reads the shared page counter to choose between replacing and appending rows, the package
 * observer fills payList, and the order observer turns the server's order fields into a WeChat
 * PayReq. The WeChat outcome returns through EventManager to onPayResult, so the activity
 * registers in initView and unregisters in onDestroy.
 */
package com.soltenia.topik.view.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.bean.PayResult
import com.soltenia.topik.bean.PaySizeBean
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.adapter.PayMoneyAdapter
import com.soltenia.topik.view.adapter.StudyBeanAdapter
import com.soltenia.topik.viewmodel.StudyBeanViewModel
import com.soltenia.topik.widget.RecycleViewDivider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.cynonex.mengyuan.utils.EventManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity is its own refresh and load-more listener, so initView passes this to the refresh
 * layout.
 */
@BindContentView(R.layout.activity_study_bean)
class StudyBeanActivity : BaseVMActivity<StudyBeanViewModel>(), OnLoadMoreListener,
    OnRefreshListener {

    /**
     * One adapter instance is shared by the list set up in initView and the log observer that
     * fills it.
     */
    private val beanAdapter by lazy {
        StudyBeanAdapter()
    }

    /**
     * Reassigned each time payBottomDialog runs. The order observer reads it, and that observer
     * only fires after the dialog's pay button has asked for an order, so the dialog is set by
     * then.
     */
    lateinit var payDialog: BottomSheetDialog

    /**
     * Filled by the package observer. The dialog shows this list and maps a clicked position back
     * to a package id.
     */
    val payList = arrayListOf<PaySizeBean>()

    /**
     * Stays empty until a package is tapped, and the pay button refuses to order while it is
     * empty. The choice outlives the dialog, so reopening the sheet keeps the last pick.
     */
    var cashGoodsId = ""

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        immersiveStatusBar(R.color.transparent_color, false)
        findViewById<ImageView>(R.id.title_bar_finish).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.payMoneyBean).setOnClickListener {
            payBottomDialog()
        }
        // page is still 1 here, so this asks for the first 10 entries.
        getData()
        val hashMap: MutableMap<String, String> = mutableMapOf()
        hashMap[TopikAndroid.tokenName] = TopikAndroid.token
        mViewModel.getDataInfo(hashMap)
        findViewById<SmartRefreshLayout>(R.id.beanSmartRv).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.beanSmartRv).setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.beanRecycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.beanRecycler).adapter = beanAdapter
        findViewById<RecyclerView>(R.id.beanRecycler).addItemDecoration(RecycleViewDivider(this,LinearLayoutManager.VERTICAL, 2,resources.getColor(R.color.type_line_color)))
        // Without this registration, onPayResult would never receive the WeChat result.
        EventManager.register(this)
    }

    override fun initData() {
        super.initData()

        val hashMap: MutableMap<String, String> = mutableMapOf()
        hashMap[TopikAndroid.tokenName] = TopikAndroid.token
        hashMap["isAndroid"] = "1"
        mViewModel.getPayListData(hashMap)
    }
    /**
     * WeChat pay results are delivered through EventManager and handled on the main thread. On
     * success, the balance is reloaded and the log's first page is fetched again using only the
     * token, replacing the rows shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResult(resp: BaseResp) {
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                showToast("支付成功")
                val hashMap: MutableMap<String, String> = mutableMapOf()
                hashMap[TopikAndroid.tokenName] = TopikAndroid.token
                mViewModel.getDataInfo(hashMap)
                page = 1
                mViewModel.cahsLog(hashMap)
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                showToast("您已取消支付")
            }
            BaseResp.ErrCode.ERR_COMM -> {
                showToast("支付失败")
            }
        }
    }

    override fun startObserve() {
        super.startObserve()

        // The page number is read when the data arrives, not when it was requested. For example,
        // after a refresh sets page to 1, ten returned rows replace the list; with page 3, they
        // are appended below the earlier rows.
        mViewModel.cashLogBean.observe(this, Observer {
            if (page == 1){
                beanAdapter.data.clear()
                beanAdapter.notifyDataSetChanged()
                findViewById<SmartRefreshLayout>(R.id.beanSmartRv).finishRefresh()
            }else{
                findViewById<SmartRefreshLayout>(R.id.beanSmartRv).finishLoadMore()
            }
            beanAdapter.addData(it)
            // The empty layout is set only when the list holds no rows after adding, which means a
            // first page came back empty.
            if (beanAdapter.data.size == 0){
                beanAdapter.setEmptyView(R.layout.empty_layout)
            }
            // The end of the log is detected only by an empty page, never by a page shorter than
            // 10.
            if(it.isEmpty()){
                findViewById<SmartRefreshLayout>(R.id.beanSmartRv).finishLoadMoreWithNoMoreData()
            }
        })

        mViewModel.userInfo.observe(this, Observer {
            // The balance arrives as a decimal string; ".00" is dropped for display, and whole
            // beans count, for example "120.00" becomes 120 and "12.50" becomes 12.
            findViewById<TextView>(R.id.xdNumber).text = it.cash.replace(".00","")
            TopikAndroid.xuedou = it.cash.toDouble().toInt()
        })

        mViewModel.payDataBean.observe(this, Observer {
            // Each emission is appended to what is already held, not swapped in.
            payList.addAll(it)
        })

        mViewModel.payOrderInfo.observe(this, Observer {
            // The sheet is closed before control passes to the WeChat app.
            if (payDialog != null && payDialog.isShowing) {
                payDialog.dismiss()
            }

            /**
             * 微信支付
             */
                val msgApi = WXAPIFactory.createWXAPI(this, it.appid, true)

                msgApi.registerApp(it.appid)

                val request = PayReq()

                request.appId = it.appid
                request.partnerId = it.partnerid // 商户号
                request.prepayId= it.prepayid // 预支付订单号
                request.packageValue = "Sign=WXPay" // 固定值Sign=WXPay
                request.nonceStr = it.noncestr // 随机字符串
                // PayReq takes the timestamp as text, so the numeric value is converted.
                request.timeStamp = it.timestamp.toString() // 时间戳
                request.sign = it.sign // 签名
                msgApi.sendReq(request)
        })
        mViewModel.cashLogErr.observe(this, Observer {
            findViewById<TextView>(R.id.emptyStudyTextView).visibility = View.VISIBLE
            // The spinner ends, and a failed later page is asked for again by the next load-more.
            findViewById<SmartRefreshLayout>(R.id.beanSmartRv).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.beanSmartRv).finishLoadMore()
            // Example: a load-more raised page from 2 to 3 and then failed; page returns to 2, so
            // the next pull asks for 3 again.
            if (page > 1) page -= 1
        })

    }

    /**
     * 显示支付BottomDialog
     */
    fun payBottomDialog(){
        // Each time the sheet opens, it builds a new adapter and a new dialog over the same
        // payList.
        val payMoneyAdapter by lazy {
            PayMoneyAdapter()
        }

        payDialog = BottomSheetDialog(this)
        val parent = LayoutInflater.from(this).inflate(R.layout.dialog_pay, null)
        val dialog_pay = parent.findViewById<RecyclerView>(R.id.payRecycler)
        val wechatPay = parent.findViewById<TextView>(R.id.wechatPay)

        // 设置布局
        payDialog.setContentView(parent)
        dialog_pay.layoutManager = GridLayoutManager(this, 2)
        dialog_pay.adapter = payMoneyAdapter
        payMoneyAdapter.setNewInstance(payList)
        payMoneyAdapter.addChildClickViewIds(R.id.payItemLayout)
        // The position indexes payList directly. setPosition marks the chosen cell, and the full
        // redraw clears the previous mark.
        payMoneyAdapter.setOnItemChildClickListener { adapter, view, position ->
            cashGoodsId = payList[position].id
            payMoneyAdapter.setPosition(position)
            payMoneyAdapter.notifyDataSetChanged()
        }

        wechatPay.setOnClickListener {
            if (cashGoodsId.isEmpty()) {
                showToast("请选择充值规格")
                return@setOnClickListener
            }

            val hashMap: MutableMap<String, String> = mutableMapOf()
            hashMap[TopikAndroid.tokenName] = TopikAndroid.token
            hashMap["cashGoodsId"] = cashGoodsId

            // The answer arrives at the payOrderInfo observer, which closes this sheet and starts
            // WeChat Pay.
            mViewModel.getPayOrderInfo(hashMap)

        }

        // 展示
        payDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventManager.unregister(this)
    }

    /**
     * This is a 1-based page counter shared by getData, the listeners and the observers.
     */
    var page = 1
    fun getData(){
        val hashMap: MutableMap<String, String> = mutableMapOf()
        hashMap[TopikAndroid.tokenName] = TopikAndroid.token
        // The page size is fixed at 10 and sent as text, together with the current page.
        hashMap["pageSize"] = "10"
        hashMap["pageIndex"] = page.toString()
        mViewModel.cahsLog(hashMap)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The counter moves forward before the request. The error observer steps it back if the
        // request fails.
        page+=1
        getData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        getData()
    }

    /**
     * This tag identifies Alipay results in mHandler.
     */
    private val SDK_PAY_FLAG = 1

    fun AliPay(orderInfo: String){
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
        // posted back to mHandler.
        val payRunnable = Runnable {
            val alipay = PayTask(this)
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())

            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        // 在子线程中调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // The message's object is the map from payV2. result and resultStatus are
                    // asserted non-null, and the toast appends the whole PayResult text.
                    val payResult = PayResult(msg.obj as Map<String?, String?>)

                    val resultInfo = payResult.result!!
                    val resultStatus = payResult.resultStatus!!
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功" + payResult)
                    } else {
                        showToast("支付失败" + payResult)
                    }
                }
            }
        }
    }

}
