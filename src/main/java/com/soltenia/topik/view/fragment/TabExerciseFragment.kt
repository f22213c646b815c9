/*
 * Lists exercise books page by page and runs their purchase flow. Tapping a row either opens the
 * book (already bought), buys it at once (price 0), or shows a buy sheet that compares the book's
 * price with the cached bean balance. When the balance is short, a second sheet offers recharge
 * options; the chosen one is sent to the view model, and the returned order launches a WeChat
 * payment. The payment result arrives through EventBus, reloads the user's balance and, for the
 * page that placed the order, reopens the buy sheet. The fields mPosition, item, page, isPay and
 * cashGoodsId carry state between these steps.
 */
package com.soltenia.topik.view.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMFragment
import com.soltenia.topik.bean.ComExerBean
import com.soltenia.topik.bean.PayResult
import com.soltenia.topik.bean.PaySizeBean
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.utils.GlideUtil
import com.soltenia.topik.view.activity.ExerciseActivity
import com.soltenia.topik.view.activity.LoginActivity
import com.soltenia.topik.view.adapter.ComExerAdapter
import com.soltenia.topik.view.adapter.PayMoneyAdapter
import com.soltenia.topik.viewmodel.ComExerciseViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.fragment_tab_list.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.abs

/**
 * Listens to its own refresh layout for pull-to-refresh and load-more; the layout comes from the
 * annotation rather than from an inflate call.
 */
@BindContentView(R.layout.fragment_tab_list)
class TabExerciseFragment : BaseVMFragment<ComExerciseViewModel>(),OnRefreshListener,OnLoadMoreListener {

    /**
     * Built anew on every showBottomDialog call.
     */
    lateinit var bottomSheetDialog:Dialog


    /**
     * Set by onPayResult and read by the userInfo observer to decide whether the buy sheet
     * reopens.
     */
    var isPay=false

    /**
     * Set only when a paid, unbought row is tapped.
     */
    private  lateinit var item:ComExerBean

    /**
     * Row of the last tap; the purchase result observer and the buy button both read the book from
     * this index.
     */
    internal var mPosition=0

    private val adapter: ComExerAdapter by lazy { ComExerAdapter() }

    /**
     * 1-based page index; the list observer replaces the list on page 1 and appends on any other
     * page.
     */
    var page=1

    /**
     * Recharge options, appended to on every payDataBean emission.
     */
    private val payList = ArrayList<PaySizeBean>()

    private val payMoneyAdapter: PayMoneyAdapter by lazy { PayMoneyAdapter() }

    lateinit var payDialog: BottomSheetDialog

    /**
     * Empty until a recharge option is tapped; the WeChat button refuses to request an order while
     * it is empty.
     */
    var cashGoodsId=""

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        mRecyclerViews.layoutManager=LinearLayoutManager(requireActivity())

        mRecyclerViews.adapter=adapter

        tabSmartRefresh.setOnRefreshListener(this)

        tabSmartRefresh.setOnLoadMoreListener(this)

        // Only this child view fires the click listener below.
        adapter.addChildClickViewIds(R.id.itemExerListLayout)

        adapter.setOnItemChildClickListener { quickAdapter, view, position ->

                mPosition=position

                // Not owned yet: free books are bought without a dialog, and the outcome arrives
                // in the resData observer.
                if (adapter.data[position].hasBuy==0){

                    if (adapter.data[position].price==0){
                        val map=LinkedHashMap<String, String>()
                        map["book_id"]= adapter.data[position].id.toString()
                        map["api_access_token"] = TopikAndroid.token
                        mViewModel.buyExerciseBook(map)
                    }
                    else{
                        item=adapter.data[position]
                        showBottomDialog(item)

                    }
                }

                else{
                    // Same three extras as in the resData observer, so both ways into
                    // ExerciseActivity pass identical arguments.
                    val bundle=Bundle()
                    bundle.putString("id", adapter.data[position].id.toString())
                    bundle.putString("title", adapter.data[position].title.toString())
                    bundle.putString("pageSize", adapter.data[position].count)
                    startActivity(ExerciseActivity::class.java,bundle)
                }
        }


    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The book list and the recharge options are requested together, so payList is normally
        // filled before any recharge sheet opens.
        getListData()
        val map=LinkedHashMap<String, String>()
        map[TopikAndroid.tokenName] = TopikAndroid.token
        map["isAndroid"] = "1"
        mViewModel.getPayListData(map)

    }

    private fun getListData(){
        val args=arguments
        val map=LinkedHashMap<String, String>()
        map["api_access_token"] = TopikAndroid.token
        map["pageSize"] = "15"
        map["pageIndex"] =page.toString()
        // A missing argument becomes the text "null", because the safe call yields null and
        // null.toString() gives "null".
        map["levelId"] =args?.getString("levelId").toString()
        // Unlike the other filters, mustBuy is left out of the request entirely when absent.
        if (args?.getString("mustBuy")!=null){
            map["mustBuy"]=args.getString("mustBuy").toString()
        }

        map["categoryId"] =args?.getString("categoryId").toString()
        map["tagId"] =args?.getString("tagId").toString()
        mViewModel.allExerciseBook(map)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page=1
        getListData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is raised before the request, so the observer treats the reply as an append.
        page++
        getListData()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.exerBean.observe(this){
            // On page 1 old rows are dropped before the new ones are added, and the refresh
            // spinner is stopped; otherwise only load-more is finished.
            if (page==1){
                adapter.data.clear()
                adapter.notifyDataSetChanged()
                tabSmartRefresh.finishRefresh()
            }
            else{
                tabSmartRefresh.finishLoadMore()
            }

            adapter.addData(it)

            // An empty page ends paging, e.g. a reply on page 3 with no rows disables further
            // load-more.
            if (it.isEmpty()){
                tabSmartRefresh.finishLoadMoreWithNoMoreData()
            }

            // Shows the placeholder only when nothing at all is listed, not merely when the last
            // page was empty.
            if (adapter.data.isEmpty()){
                adapter.setEmptyView(R.layout.empty_data_layout)
            }
        }

        mViewModel.resData.observe(this) {
            if (it != null) {
                // 1 marks the row as bought locally, so the next tap on it opens it directly; -1
                // logs out and forces a non-cancelable prompt leading to login.
                if (it==1){
                    adapter.data[mPosition].hasBuy = 1
                    val bundle=Bundle()
                    bundle.putString("id", adapter.data[mPosition].id.toString())
                    bundle.putString("title", adapter.data[mPosition].title.toString())
                    bundle.putString("pageSize", adapter.data[mPosition].count)
                    startActivity(ExerciseActivity::class.java,bundle)
                }
                if (it==-1){
                    TopikAndroid.logout()

                    AlertDialog.Builder(activity!!).run {
                        setTitle("温馨提示")
                        setMessage("登录已过期，请重新登录")
                        setCancelable(false)
                        setNegativeButton("去登录",
                            DialogInterface.OnClickListener { _, _ ->
                                startActivity(LoginActivity::class.java)
                            }).create().show()
                    }
                }
            }
        }

        mViewModel.resString.observe(this){
            showToast(it)
        }

        mViewModel.payDataBean.observe(this){
            // Rows are appended, not replaced, so each emission grows the list shown by the
            // recharge sheet.
            payList.addAll(it)
        }

        mViewModel.payOrderInfo.observe(this){
            // Closes the recharge sheet before handing over to WeChat with the server's order
            // fields.
            if (payDialog != null){
                if (payDialog.isShowing){
                    payDialog.dismiss()
                }
            }

            // 构造IWXAPI这个APi的对象
           var iwxapi = WXAPIFactory.createWXAPI(activity, it.appid, true);
            // 向微信注册你的应用
            iwxapi!!.registerApp(it.appid);
            // 发起请求
            var request:PayReq= PayReq();
            request.appId = it.appid
            request.partnerId = it.partnerid
            request.prepayId = it.prepayid
            request.packageValue = "Sign=WXPay";
            request.nonceStr = it.noncestr
            request.timeStamp = it.timestamp.toString()
            request.sign=it.sign
            iwxapi!!.sendReq(request);
        }

        mViewModel.userInfo.observe(this){
            // Whole beans count: "120.00" gives 120, and "120.50" gives 120 too.
            TopikAndroid.xuedou=it.cash.toDouble().toInt()
            // Only a successful payment matching this page's order sets isPay, and only then does
            // the refreshed balance reopen the buy sheet for the same book.
            if (isPay){
                showBottomDialog(item)
            }
        }


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResult(resp: BaseResp) {
        // Each result code shows its own toast; only code 0 refreshes the balance.
        when(resp.errCode){
            0->{
                showToast("支付成功")
                // Every live page gets the result; only the one whose order it answers reopens.
                isPay = resp is PayResp && resp.prepayId == mViewModel.payOrderInfo.value?.prepayid
                // The reply lands in the userInfo observer, which updates the cached balance.
                val map=LinkedHashMap<String, String>()
                map[TopikAndroid.tokenName] = TopikAndroid.token
                mViewModel.getUserInfo(map)
            }
            -1->showToast("支付失败")

            -2->showToast("您已取消支付")
        }
    }

   @SuppressLint("SetTextI18n")
    private fun showBottomDialog(item: ComExerBean){
        // The dialog fields are read from a new Dialog each time, so they always show the current
        // balance.
        bottomSheetDialog = Dialog(activity!!, R.style.BottomDialog)

        bottomSheetDialog.setContentView(R.layout.dialog_buy_course)

        val buyCourseImg=bottomSheetDialog.findViewById<ImageView>(R.id.buyCourseImg)

        val dialogBuyTitle=bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyTitle)

        val dialogBuyPrice=bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyPrice)

        val dialogBuyCount=bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyCount)

        val dialogBuyDou=bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyDou)

        val dialogBuyView=bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyView)

        dialogBuyTitle.text=item.title

        // The same text is displayed and parsed back with toInt() for the balance check.
        val price=item.price.toString()
        dialogBuyPrice.text=price

        dialogBuyCount.text="共"+item.count+"题"

        dialogBuyDou.text="${TopikAndroid.xuedou}学豆"

        GlideUtil.loadRoundImage(item.cover.toString(),buyCourseImg,15)

        // With a balance of 50 and a price of 80, 50 - 80 = -30 is below zero, so the button reads
        // as insufficient beans.
        if (TopikAndroid.xuedou-price.toInt()>=0){
            dialogBuyView.text="购买"
        }
        else{
            dialogBuyView.text="学豆不足"
        }

        dialogBuyView.setOnClickListener {
            // The action is chosen by comparing the button's label with the purchase label set
            // above.
            if (dialogBuyView.text.toString()=="购买"){
                val map=LinkedHashMap<String, String>()
                // The book id comes from mPosition, not from the item parameter, so mPosition must
                // still point at the row that opened this sheet.
                map["book_id"]= adapter.data[mPosition].id.toString()
                map["api_access_token"] = TopikAndroid.token
                mViewModel.buyExerciseBook(map)
                bottomSheetDialog.dismiss()
            }
            else{
                // Passes the shortfall: with a balance of 50 and a price of 80, abs(50 - 80) gives
                // 30 beans missing.
                payBottomDialog(abs(TopikAndroid.xuedou - price.toInt()))
                bottomSheetDialog.dismiss()
            }
        }

        bottomSheetDialog.window!!.setGravity(Gravity.BOTTOM)

        bottomSheetDialog.show()
    }

    @SuppressLint("SetTextI18n")
    private fun payBottomDialog(needDou:Int){
        // Replaces payDialog, which the payOrderInfo observer later dismisses.
        payDialog = BottomSheetDialog(activity!!)

        val from = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_pay, null)
        //初始化视图

        val payRecycler=from.findViewById<RecyclerView>(R.id.payRecycler)

        val wechatPay=from.findViewById<TextView>(R.id.wechatPay)

        val needCash=from.findViewById<TextView>(R.id.needCash)

        needCash.visibility=View.VISIBLE

        // Shows the current balance and the shortfall, with the shortfall rendered in red through
        // the HTML font tag.
        needCash.text= Html.fromHtml("学豆余额${TopikAndroid.xuedou},还差<font color=\"#FF0000\">$needDou</font>学豆")

        payDialog.setContentView(from)

        payRecycler.layoutManager=GridLayoutManager(requireActivity(),2)

        payRecycler.adapter=payMoneyAdapter

        // The adapter is given the payList object that the payDataBean observer keeps filling.
        payMoneyAdapter.setNewInstance(payList)

        payMoneyAdapter.addChildClickViewIds(R.id.payItemLayout)

        // The tapped option is kept both as the order id and as the adapter's highlighted
        // position.
        payMoneyAdapter.setOnItemChildClickListener { adapter, view, i ->
            cashGoodsId=payList[i].id.toString()
            payMoneyAdapter.setPosition(i)
            payMoneyAdapter.notifyDataSetChanged()
        }

        wechatPay.setOnClickListener {
            if (TextUtils.isEmpty(cashGoodsId)){
                showToast("请选择充值规格")
                return@setOnClickListener
            }
            val map=LinkedHashMap<String, String>()
            map[TopikAndroid.tokenName] = TopikAndroid.token
            map["cashGoodsId"] = cashGoodsId
            // The response reaches the payOrderInfo observer, which closes this sheet and starts
            // the WeChat request.
            mViewModel.getPayOrderInfo(map)
        }

        payDialog.show()
    }

    /**
     * Tags Alipay result messages so handleMessage can recognise them.
     */
    private val SDK_PAY_FLAG = 1

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // The message object is the map returned by payV2, wrapped in PayResult to
                    // read its status fields.
                    val payResult = PayResult(msg.obj as Map<String?, String?>)
                    payResult.result!!
                    val resultStatus: String = payResult.resultStatus!!

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。

                        showToast("支付成功$payResult")

                    } else {
                        // 该笔订单所提供的支付服务出现问题

                        showToast("支付失败$payResult")

                    }
                }
                else -> {}
            }
        }
    }


    /**
     * Runs the blocking payV2 call on a new thread and returns its result to mHandler as an
     * SDK_PAY_FLAG message.
     */
    private fun AliPay(orderInfo: String){
        val payRunnable = Runnable {
            val alipay = PayTask(activity) // 构造PayTask 对象

            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)

            Log.i("msp", result.toString())

            // The raw result map rides in obj, and what tells the handler which branch to take.
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }
}
