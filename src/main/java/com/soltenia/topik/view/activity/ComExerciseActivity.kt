/*
 * Shows a paged, pull-to-refresh list of exercise books and lets the user open, claim or buy them
 * with a bean balance. Tapping a row can do one of three things: open ExerciseActivity for an
 * owned book, request a free purchase when the price is 0, or show a purchase sheet. When the
 * balance is too low, a second sheet offers recharge packages and starts a WeChat payment from the
 * order the view model returns. The view model's LiveData streams carry list pages, purchase
 * results, packages, order info and user info, and the activity reacts to each. After a payment
 * succeeds, isPay is set and a user-info refresh is requested; the user-info observer then reopens
 * the purchase sheet for the stored item.
 */
package com.soltenia.topik.view.activity

import android.app.Dialog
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.bean.ComExerBean
import com.soltenia.topik.bean.PayResult
import com.soltenia.topik.bean.PaySizeBean
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.utils.GlideUtil
import com.soltenia.topik.view.adapter.ComExerAdapter
import com.soltenia.topik.view.adapter.PayMoneyAdapter
import com.soltenia.topik.viewmodel.ComExerciseViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_word.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindContentView(R.layout.activity_word)
class ComExerciseActivity : BaseVMActivity<ComExerciseViewModel>(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Rebuilt on every showBottomDialog call, so it always refers to the latest purchase sheet.
     */
    lateinit var bottomSheetDialog: Dialog
    /**
     * Set only in onPayResult and not cleared here. While it is true, each user-info update
     * reopens the purchase sheet for item.
     */
    var isPay = false
    /**
     * Assigned only when a paid, unbought row is tapped; the user-info observer reuses it after a
     * payment.
     */
    private lateinit var item: ComExerBean
    /**
     * Adapter index of the last tapped row. The resData observer and the buy button read it later
     * to pick the book.
     */
    var mPosition: Int = 0
    lateinit var payDialog: BottomSheetDialog
    private val adapter: ComExerAdapter by lazy { ComExerAdapter() }
    /**
     * Shared with the list observer: the value 1 makes the next response replace the list instead
     * of appending to it.
     */
    var page = 1
    /**
     * Filled by the payDataBean observer with addAll, so every emission appends; the pay sheet
     * shows this same list instance.
     */
    val payList: ArrayList<PaySizeBean> = arrayListOf()
    val payMoneyAdapter: PayMoneyAdapter by lazy { PayMoneyAdapter() }

    /**
     * Stays empty until a package is tapped, and the WeChat button refuses to order while it is
     * empty.
     */
    var cashGoodsId = ""

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        findViewById<TextView>(R.id.title_bar_s_text).text = "综合练习"
        findViewById<ImageView>(R.id.title_bar_s_img).setOnClickListener { finish() }
        wordSmartRefresh.setOnRefreshListener(this)
        wordSmartRefresh.setOnLoadMoreListener(this)
        wordRecycler.layoutManager = LinearLayoutManager(this)
        wordRecycler.adapter = adapter
        getListData()
        adapter.addChildClickViewIds(R.id.itemExerListLayout)
        // Rows with hasBuy 0 are either free, bought at once, or paid, which opens the sheet; any
        // other hasBuy value opens the exercises directly.
        adapter.setOnItemChildClickListener { _, _, i ->
            mPosition = i
            if (adapter.data[i].hasBuy == 0) {
                if (adapter.data[i].price == 0) {
                    val map = linkedMapOf<String, String>()
                    map["book_id"] = adapter.data[i].id.toString()
                    map["api_access_token"] = TopikAndroid.token
                    // A free book is bought without a sheet; the resData observer then opens it
                    // using mPosition.
                    mViewModel.buyExerciseBook(map)
                } else {
                    item = adapter.data[i]
                    showBottomDialog(item)
                }
            } else {
                val bundle = Bundle()
                bundle.putString("id", adapter.data[i].id.toString())
                bundle.putString("title", adapter.data[i].title.toString())
                bundle.putString("pageSize", adapter.data[i].count)
                bundle.putString("source", "1")
                startActivity(ExerciseActivity::class.java, bundle)
            }
        }

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        getListData()
    }

    /**
     * Worked values: 15 rows shown gives (15+14)/15+1 = 2, 16 rows gives 3, and an empty list
     * gives 1, which the observer treats as a reload.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The 15-row page after the rows shown, which onRestart may have reloaded as one page.
        page = (adapter.data.size + 14) / 15 + 1
        getListData()
    }

    private fun getListData() {
        val map = linkedMapOf<String, String>()
        map["api_access_token"] = TopikAndroid.token
        map["pageSize"] = "15"
        // Pages are 15 rows long and start at 1; refresh resets to 1 and load-more asks for the
        // page after the rows shown.
        map["pageIndex"] = page.toString()
        mViewModel.allExerciseBook(map)
    }

    /**
     * Package prices are requested once per activity creation, ahead of any pay sheet that needs
     * them.
     */
    override fun initData() {
        super.initData()
        val map = linkedMapOf<String, String>()
        map[TopikAndroid.tokenName] = TopikAndroid.token
        map["isAndroid"] = "1"
        mViewModel.getPayListData(map)
    }

    /**
     * Reloads every row shown as one page whose size is the current row count, so hasBuy states
     * change after returning from other screens. The same map is also passed to getUserInfo to
     * refresh the balance.
     */
    override fun onRestart() {
        super.onRestart()
        page = 1
        val map = linkedMapOf<String, String>()
        map["api_access_token"] = TopikAndroid.token
        map["pageSize"] = adapter.data.size.toString()
        map["pageIndex"] = page.toString()
        mViewModel.allExerciseBook(map)
        mViewModel.getUserInfo(map)
    }

    override fun startObserve() {
        super.startObserve()

        mViewModel.exerBean.observe(this, Observer {
            // Checks page at response time, so a refresh or onRestart that set page to 1 clears
            // the rows before new data is added.
            if (page == 1) {
                adapter.data.clear()
                adapter.notifyDataSetChanged()
                wordSmartRefresh.finishRefresh()
            } else {
                wordSmartRefresh.finishLoadMore()
            }
            adapter.addData(it)
            // An empty page, including an empty first page, stops further load-more.
            if (it.isEmpty()) {
                wordSmartRefresh.finishLoadMoreWithNoMoreData()
            }
        })
        mViewModel.resData.observe(this, Observer {
            // Only 1, meaning purchase succeeded, and -1, meaning login expired, are handled;
            // other values are ignored.
            when {
                it == 1 -> {
                    val bundle = Bundle()
                    // Uses the row at mPosition with the same extras as a tap on an owned row, so
                    // a successful purchase goes straight into the exercises.
                    bundle.putString("id", adapter.data[mPosition].id.toString())
                    bundle.putString("title", adapter.data[mPosition].title.toString())
                    bundle.putString("pageSize", adapter.data[mPosition].count)
                    bundle.putString("source", "1")
                    startActivity(ExerciseActivity::class.java, bundle)
                }
                it == -1 -> {
                    // Clears the stored login, then shows a dialog that cannot be cancelled and
                    // whose only button leads to LoginActivity.
                    TopikAndroid.logout()
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                    builder.setTitle("温馨提示")
                    builder.setMessage("登录已过期，请重新登录")
                    builder.setCancelable(false)
                    builder.setNegativeButton("去登录") { _, _ ->
                        startActivity(LoginActivity::class.java)
                    }
                    builder.create().show()
                }
            }
        })
        mViewModel.resString.observe(this, Observer {
            showToast(it)
        })

        mViewModel.payDataBean.observe(this, Observer {
            payList.addAll(it)
        })
        mViewModel.payOrderInfo.observe(this, Observer {
            // The recharge sheet is closed before the payment app is launched.
            if (payDialog != null && payDialog.isShowing) payDialog.dismiss()
            val msgApi = WXAPIFactory.createWXAPI(this, it.appid, true)
            msgApi.registerApp(it.appid)
            val request = PayReq()
            request.appId = it.appid
            request.partnerId = it.partnerid
            request.prepayId = it.prepayid
            // The package value is fixed, and the numeric timestamp is sent as a string; every
            // other field is copied from the server order.
            request.packageValue = "Sign=WXPay"
            request.nonceStr = it.noncestr
            request.timeStamp = it.timestamp.toString()
            request.sign = it.sign
            msgApi.sendReq(request)
        })

        mViewModel.userInfo.observe(this, Observer {
            // The balance string is a decimal; whole beans count, for example "120.00" gives 120
            // and "12.50" gives 12.
            TopikAndroid.xuedou = it.cash.toDouble().toInt()
            // Reopens the purchase sheet with the new balance, so after a recharge it can show the
            // buy label.
            if (isPay) showBottomDialog(item)
        })

    }

    /**
     * errCode 0 means success, -1 failure and -2 user cancel; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResult(resp: BaseResp) {
        when (resp.errCode) {
            0 -> {
                showToast("支付成功")
                isPay = true
                val map = linkedMapOf<String, String>()
                map[TopikAndroid.tokenName] = TopikAndroid.token
                // The purchase sheet is not reopened here; it waits for the refreshed user info.
                mViewModel.getUserInfo(map)
            }
            -1 -> showToast("支付失败")
            -2 -> showToast("您已取消支付")
        }
    }

    /**
     * Builds a new bottom-anchored sheet each time, showing the book, its question count and the
     * current balance, and sets the action label by comparing the balance with the price.
     */
    private fun showBottomDialog(item: ComExerBean) {
        bottomSheetDialog = Dialog(this, R.style.BottomDialog)
        bottomSheetDialog.setContentView(R.layout.dialog_buy_course)
        val img = bottomSheetDialog.findViewById<ImageView>(R.id.buyCourseImg)
        val title = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyTitle)
        val price = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyPrice)
        val count = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyCount)
        val dou = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyDou)
        val buyView = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyView)
        title.text = item.title
        val priceTxt = item.price.toString()
        price.text = priceTxt
        count.text = "共" + item.count + "题"
        dou.text = TopikAndroid.xuedou.toString() + "学豆"
        GlideUtil.loadRoundImage(item.cover.toString(), img, 15)
        // Example: balance 120 and price 100 leave 20, which shows the buy label; balance 80 and
        // price 100 leave -20, which shows the insufficient label.
        if (TopikAndroid.xuedou - priceTxt.toInt() >= 0) {
            buyView.text = "购买"
        } else {
            buyView.text = "学豆不足"
        }
        buyView.setOnClickListener {
            // The button's label doubles as its state, so the text compared here must match the
            // label set above.
            if (buyView.text.toString() == "购买") {
                val map = linkedMapOf<String, String>()
                // Takes the book from mPosition rather than the item parameter.
                map["book_id"] = adapter.data[mPosition].id.toString()
                map["api_access_token"] = TopikAndroid.token
                mViewModel.buyExerciseBook(map)
                bottomSheetDialog.dismiss()
            } else {
                // The absolute value of the negative difference is the shortfall, for example |80
                // - 100| = 20 beans.
                payBottomDialog(kotlin.math.abs(TopikAndroid.xuedou - priceTxt.toInt()))
                bottomSheetDialog.dismiss()
            }
        }
        bottomSheetDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomSheetDialog.show()
    }

    /**
     * Builds the recharge sheet: the shortfall appears in red via HTML, and packages are shown in
     * a two-column grid.
     */
    private fun payBottomDialog(needDou: Int) {
        payDialog = BottomSheetDialog(this)
        val dialogView: View = LayoutInflater.from(this).inflate(R.layout.dialog_pay, null)
        val recycler: RecyclerView = dialogView.findViewById(R.id.payRecycler)
        val wechatPay: TextView = dialogView.findViewById(R.id.wechatPay)
        val needCash: TextView = dialogView.findViewById(R.id.needCash)
        needCash.visibility = View.VISIBLE
        needCash.text =
                Html.fromHtml("学豆余额${TopikAndroid.xuedou},还差<font color=\"#FF0000\">$needDou</font>学豆")
        payDialog.setContentView(dialogView)
        recycler.layoutManager = GridLayoutManager(this, 2)
        recycler.adapter = payMoneyAdapter
        payMoneyAdapter.setNewInstance(payList)
        payMoneyAdapter.addChildClickViewIds(R.id.payItemLayout)
        // Records the chosen package id and lets the adapter highlight that position, redrawing
        // every cell.
        payMoneyAdapter.setOnItemChildClickListener { _, _, i ->
            cashGoodsId = payList[i].id.toString()
            payMoneyAdapter.setPosition(i)
            payMoneyAdapter.notifyDataSetChanged()
        }
        wechatPay.setOnClickListener {
            if (TextUtils.isEmpty(cashGoodsId)) {
                showToast("请选择充值规格")
                return@setOnClickListener
            }
            val payMap = linkedMapOf<String, String>()
            payMap[TopikAndroid.tokenName] = TopikAndroid.token
            payMap["cashGoodsId"] = cashGoodsId
            // Requests an order for the package; the payOrderInfo observer launches the payment
            // once the order arrives.
            mViewModel.getPayOrderInfo(payMap)
        }
        payDialog.show()
    }

    private val SDK_PAY_FLAG: Int = 1
    /**
     * Created while the activity's fields are initialised, so the no-argument Handler binds to
     * that thread's looper and handleMessage runs there.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                // The Alipay result map arrives as the message object from AliPay's worker thread.
                val data = msg.obj as Map<String?, String?>
                val payResult = PayResult(data)
                val resultInfo: String = payResult.result!!
                val resultStatus: String = payResult.resultStatus!!
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    showToast("支付成功$payResult")
                } else {
                    showToast("支付失败$payResult")
                }
            }
        }
    }

    /**
     * Calls the Alipay PayTask on a new thread and sends its result map to mHandler under
     * SDK_PAY_FLAG, so the toast is shown on the handler's thread.
     */
    private fun AliPay(orderInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(this@ComExerciseActivity)
            val result: Map<String, String> = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())
            val msg: Message = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }


}
