/*
 * Lists study books for one tab, picked by the "data" argument, in pages of 15 that
 * pull-to-refresh and load-more drive, and turns a tap on a row into opening, activating or buying
 * that book. Requests go to WordViewModel, and their results come back through the LiveData
 * observers set up in startObserve. Those observers find the book they answer through mPosition
 * and item, which are recorded at tap time. When a book costs more study beans than the user
 * holds, a recharge sheet leads to a WeChat Pay order. The result then arrives through
 * onPayResult, and a reload of the balance reopens the buy sheet.
 */
package com.soltenia.topik.view.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.view.Gravity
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
import com.soltenia.topik.base.BaseVMFragment
import com.soltenia.topik.bean.PayResult
import com.soltenia.topik.bean.PaySizeBean
import com.soltenia.topik.bean.WordListBean
import com.soltenia.topik.event.OnStudyEvent
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.utils.GlideUtil
import com.soltenia.topik.view.activity.ListenActivity
import com.soltenia.topik.view.activity.ReadyStudyActivity
import com.soltenia.topik.view.activity.WebActivity
import com.soltenia.topik.view.adapter.PayMoneyAdapter
import com.soltenia.topik.view.adapter.WordListAdapter
import com.soltenia.topik.viewmodel.WordViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.cynonex.mengyuan.utils.EventManager

import kotlinx.android.synthetic.main.fragment_tab_list.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.ceil

/**
 * Shares list state (page, flag) and purchase state (mPosition, item, cashGoodsId, isPay) between
 * the tap handler, the two dialogs and the observers, so a result that arrives later still acts on
 * the row and tab of the last tap.
 */
@BindContentView(layoutResId = R.layout.fragment_tab_list)
class TabListFragment : BaseVMFragment<WordViewModel>(), OnRefreshListener,
    OnLoadMoreListener {
    /**
     * Tab kind copied from the "data" argument in getData; the tap handler, the buy sheet and the
     * buySuccess observer all branch on it, so reading it before getData has run throws.
     */
    private lateinit var flag: String
    private val wordListAdapter: WordListAdapter by lazy {
        WordListAdapter()
    }
    /**
     * Page index starting at 1 and sent as pageIndex; the value 1 also tells the list observer to
     * replace the rows rather than append to them.
     */
    private var page = 1
    /**
     * Recharge sheet, built anew by every payBottomDialog call; the WeChat order observer
     * dismisses it once an order arrives.
     */
    lateinit var payDialog: BottomSheetDialog
    /**
     * Id of the recharge option picked in the sheet; empty means none is picked, and the pay
     * button refuses to order until one is. It is never reset, so a pick carries over into a later
     * sheet.
     */
    private var cashGoodsId = ""
    /**
     * Recharge options filled by the payDataBean observer; the grid's tap handler indexes into
     * this list by position to find the picked id.
     */
    private val payList: ArrayList<PaySizeBean> = ArrayList()
    private val payMoneyAdapter: PayMoneyAdapter by lazy {
        PayMoneyAdapter()
    }
    /**
     * Code the Alipay thread tags its result message with, so mHandler can tell that message
     * apart.
     */
    private val SDK_PAY_FLAG = 1
    /**
     * Set by onPayResult; while true, each user info result reopens the buy sheet for item.
     */
    var isPay = false

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        mRecyclerViews.layoutManager = LinearLayoutManager(activity)
        mRecyclerViews.adapter = wordListAdapter
        mRecyclerViews.setHasFixedSize(true)
        tabSmartRefresh.setOnRefreshListener(this)
        tabSmartRefresh.setOnLoadMoreListener(this)
        // Only taps on the itemWordListLayout child reach the listener below.
        wordListAdapter.addChildClickViewIds(R.id.itemWordListLayout)
        // Routes a tap by ownership (is_my), then by access (is_buy), then by tab. Owned or
        // accessible books open, books priced "0.00" are bought at once, and other priced books
        // show the buy sheet. The index goes into mPosition because buy, activation and grammar
        // URL results arrive later through observers that read that row.
        wordListAdapter.setOnItemChildClickListener { adapter, view, position ->
            mPosition = position
            if (wordListAdapter.data[position].is_my == 0) {//是否购得
                // is_buy 1 opens the book without owning it; for tabs other than "听力" and "语法"
                // this branch does nothing.
                if (wordListAdapter.data[position].is_buy == 1) {
                    when (flag) {
                        "听力" -> {
                            val bundle = Bundle()
                            //题库名称
                            bundle.putString(
                                "title",
                                wordListAdapter.data[position].title
                            )
                            //bookId
                            bundle.putString(
                                "bookId",
                                wordListAdapter.data[position].id.toString()
                            )
                            startActivity(ListenActivity::class.java, bundle)
                        }
                        "语法" -> {
                            val map = mutableMapOf<String, String>()
                            //题库id
                            map[TopikAndroid.tokenName] = TopikAndroid.token
                            map["book_id"] = wordListAdapter.data[position].id.toString()
                            // The grammar content comes back as a URL; the urlGrammar observer
                            // opens it in WebActivity for the row at mPosition.
                            mViewModel.urlGrammarAsync(map)
                        }
                    }

                } else {
                    // A book priced exactly "0.00" is bought straight away without the
                    // confirmation sheet, through this tab's own purchase call.
                    if (wordListAdapter.data[position].price == "0.00") {
                        when (flag) {
                            "听力" -> buyListen(wordListAdapter.data[position].id)
                            "语法" -> buyGrammar(wordListAdapter.data[position].id)
                            else -> buyBook(wordListAdapter.data[position].id)
                        }
                    } else {
                        // Kept so the userInfo observer can reopen the same sheet after a
                        // recharge.
                        item = wordListAdapter.data[position]
                        showBottomDialog(item)
                    }
                }
            } else {

                when (flag) {
                    "听力" -> {
                        val bundle = Bundle()
                        //题库名称
                        bundle.putString(
                            "title",
                            wordListAdapter.data[position].title
                        )
                        //bookId
                        bundle.putString(
                            "bookId",
                            wordListAdapter.data[position].id.toString()
                        )
                        startActivity(ListenActivity::class.java, bundle)
                    }
                    "语法" -> {
                        val map = mutableMapOf<String, String>()
                        //题库id
                        map[TopikAndroid.tokenName] = TopikAndroid.token
                        map["book_id"] = wordListAdapter.data[position].id.toString()
                        mViewModel.urlGrammarAsync(map)
                    }
                    else -> {

                        // is_use 0 means the owned book is not the active one; useBooks activates
                        // it, and the useSuccess observer then opens it and makes it the only
                        // active row.
                        if (wordListAdapter.data[position].is_use == 0) {
                            val map = mutableMapOf<String, String>()
                            //题库id
                            map["api_access_token"] = TopikAndroid.token
                            map["book_id"] = wordListAdapter.data[position].id.toString()
                            mViewModel.useBooks(map)
                        } else {
                            val bundle = Bundle()
                            //题库名称
                            bundle.putString("title", wordListAdapter.data[position].title)
                            //描述
                            bundle.putString("desc", wordListAdapter.data[position].desc)
                            //bookId
                            bundle.putInt("bookId", wordListAdapter.data[position].id)
                            startActivity(ReadyStudyActivity::class.java, bundle)
                        }
                    }
                }
                // Only taps on owned rows get here; the study event and the TopikAndroid study
                // fields are set at tap time, before any activation request has answered.
                val onStudyEvent = OnStudyEvent()
                onStudyEvent.title = wordListAdapter.data[position].title
                onStudyEvent.content = wordListAdapter.data[position].desc.toString()
                EventManager.post(onStudyEvent)
                TopikAndroid.studyName = wordListAdapter.data[position].title
                TopikAndroid.studyContent = wordListAdapter.data[position].desc.toString()
                TopikAndroid.bookId = wordListAdapter.data[position].id

            }
        }
    }

    /**
     * Loads the first list page and fetches the recharge options up front, so payList can be
     * filled before the recharge sheet opens.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        getData()
        val map = ArrayMap<String, String>()
        map[TopikAndroid.tokenName] = TopikAndroid.token
        map["isAndroid"] = "1"
        mViewModel.getPayListData(map)
    }

    /**
     * Picks the list request from the "data" argument: "词汇" loads all books with no level, "语法"
     * the grammar list, and any other value the listen list. flag throws when "data" is missing.
     * levelId reads 0 when its key is absent, and that !! throws only when arguments itself is
     * null.
     */
    private fun getData() {
        flag = arguments?.getString("data")!!
        if (arguments?.getString("data") == "词汇") {
            getListData()
        } else if (arguments?.getString("data") == "语法") {
            getGrammarList(arguments?.getInt("levelId")!!, arguments)
        } else {
            getListenList(arguments?.getInt("levelId")!!, arguments)
        }
    }

    /**
     * mustBuy is sent only when the argument holds it, so otherwise the key is left out of the
     * request.
     */
    private fun getListenList(id: Int, bundle: Bundle?) {
        val map = mutableMapOf<String, String>()
        map["api_access_token"] = TopikAndroid.token
        map["pageSize"] = "15"
        map["pageIndex"] = page.toString()
        map["level"] = id.toString()
        if (bundle?.getString("mustBuy") != null) {
            map["mustBuy"] = bundle?.getString("mustBuy").toString()
        }
        mViewModel.getListenList(map)
    }

    private fun getListData() {
        val map = mutableMapOf<String, String>()
        map["api_access_token"] = TopikAndroid.token
        map["pageSize"] = "15"
        map["pageIndex"] = page.toString()
        mViewModel.allBooks(map)
    }

    private fun getGrammarList(levelId: Int, bundle: Bundle?) {
        val map = mutableMapOf<String, String>()
        map["level"] = levelId.toString()
        map["pageIndex"] = page.toString()
        map["pageSize"] = "15"
        if (bundle?.getString("mustBuy") != null) {
            map["mustBuy"] = bundle?.getString("mustBuy").toString()
        }
        map[TopikAndroid.tokenName] = TopikAndroid.token
        mViewModel.getGrammarList(map)
    }

    /**
     * Going back to page 1 makes the list observer clear the old rows before it adds the fresh
     * ones.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        getData()
    }

    /**
     * Asks for the next page, which the observer appends; only an empty reply ends load-more.
     * Example: 37 books arrive as 15, 15 and 7, and page 4 returns none, which stops further
     * loading.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page++
        getData()
    }

    /**
     * Each buy helper sends only the token and the book id, and they differ only in which
     * ViewModel call they make.
     */
    private fun buyBook(bookId: Int) {
        val map = mutableMapOf<String, String>()
        map["api_access_token"] = TopikAndroid.token
        map["book_id"] = bookId.toString()
        mViewModel.buyBooks(map)
    }

    private fun buyListen(bookId: Int) {
        val map = mutableMapOf<String, String>()
        map["api_access_token"] = TopikAndroid.token
        map["book_id"] = bookId.toString()
        mViewModel.buyListen(map)
    }

    private fun buyGrammar(bookId: Int) {
        val map = mutableMapOf<String, String>()
        map["api_access_token"] = TopikAndroid.token
        map["book_id"] = bookId.toString()
        mViewModel.buyGrammar(map)
    }

    override fun startObserve() {
        super.startObserve()
        // Page 1 ends the refresh spinner and later pages end the load-more spinner, judged by the
        // page value current when the reply arrives.
        mViewModel.wordLisrBean.observe(this, Observer {
            if (page == 1) {
                wordListAdapter.data.clear()
                wordListAdapter.notifyDataSetChanged()
                tabSmartRefresh.finishRefresh()
            } else {
                tabSmartRefresh.finishLoadMore()
            }
            // Appends before the emptiness checks, so a page-1 refresh that returns nothing leaves
            // the list empty and shows the empty layout.
            wordListAdapter.addData(it)
            if (it.isEmpty()) {
                tabSmartRefresh.finishLoadMoreWithNoMoreData()
            }
            if (wordListAdapter.data.isEmpty()) {
                wordListAdapter.setEmptyView(R.layout.empty_data_layout)
            }
        })
        // A value of 1 means the purchase went through; the book at mPosition then opens the same
        // way an owned tap would open it.
        mViewModel.buySuccess.observe(this, Observer {
            if (it == 1) {
                when (flag) {
                    "听力" -> {
                        val bundle = Bundle()
                        //题库名称
                        bundle.putString(
                            "title",
                            wordListAdapter.data[mPosition].title
                        )
                        //bookId
                        bundle.putString(
                            "bookId",
                            wordListAdapter.data[mPosition].id.toString()
                        )
                        startActivity(ListenActivity::class.java, bundle)
                    }
                    "语法" -> {
                        val map = mutableMapOf<String, String>()
                        //题库id
                        map[TopikAndroid.tokenName] = TopikAndroid.token
                        map["book_id"] = wordListAdapter.data[mPosition].id.toString()
                        mViewModel.urlGrammarAsync(map)
                    }
                    else -> {
                        val bundle = Bundle()
                        //题库名称
                        bundle.putString(
                            "title",
                            wordListAdapter.data[mPosition].title
                        )
                        //desc
                        bundle.putString(
                            "desc",
                            wordListAdapter.data[mPosition].desc
                        )
                        //bookId
                        bundle.putInt("bookId", wordListAdapter.data[mPosition].id)
                        startActivity(ReadyStudyActivity::class.java, bundle)
                    }
                }
                // The row just bought is now owned, so a second tap opens it. Only that row is
                // marked in use, and every other row is cleared. At most one book is in use at a
                // time.
                wordListAdapter.data[mPosition].is_my = 1
                for (index in wordListAdapter.data.indices) {
                    if (mPosition == index) {
                        wordListAdapter.data[index].is_use = 1
                    } else {
                        wordListAdapter.data[index].is_use = 0
                    }
                }
                wordListAdapter.notifyDataSetChanged()

            }
        })
        //充值数量列表
        mViewModel.payDataBean.observe(this, Observer {
            // Appends each emission, so payList grows if the options are loaded more than once.
            payList.addAll(it)
        })
        //微信支付
        mViewModel.payOrderInfo.observe(this, Observer {
            // The recharge sheet closes before WeChat takes over; the payment result comes back
            // later through onPayResult.
            if (payDialog.isShowing) {
                payDialog.dismiss()
            }
            // Registers the order's app id with the WeChat API before each send, then fills the
            // PayReq from the signed order fields the server returned.
            val wxapi = WXAPIFactory.createWXAPI(activity, it.appid, true)
            wxapi.registerApp(it.appid)
            val req = PayReq()
            req.appId = it.appid
            req.partnerId = it.partnerid//腾讯商业号
            req.prepayId = it.prepayid//预支付交易会话ID
            req.packageValue = "Sign=WXPay"//固定
            req.nonceStr = it.noncestr//随机字符串
            req.timeStamp = it.timestamp.toString()
            req.sign = it.sign
            wxapi.sendReq(req)
        })
        mViewModel.userInfo.observe(this, Observer {
            // Whole beans count, so a cash value of "12.00" becomes 12 study beans and "12.50"
            // becomes 12 too.
            TopikAndroid.xuedou = it.cash.toDouble().toInt()
            // Reopens the buy sheet after a recharge, showing the new balance and, if that now
            // covers the price, the buy button.
            if (isPay) {
                showBottomDialog(item)
            }
        })
        //兑换原创词库
        mViewModel.useSuccess.observe(this, Observer {
            // A value of 1 answers a useBooks request made by tapping an owned, inactive book.
            if (it == 1) {
                val bundle = Bundle()
                //题库名称
                bundle.putString("title", wordListAdapter.data[mPosition].title)
                //描述
                bundle.putString("desc", wordListAdapter.data[mPosition].desc)
                //book
                bundle.putInt("bookId", wordListAdapter.data[mPosition].id)
                startActivity(ReadyStudyActivity::class.java, bundle)
                // Applies the same single-active rule as after a purchase: only the activated row
                // keeps is_use 1.
                for (index in wordListAdapter.data.indices) {
                    if (mPosition == index) {
                        wordListAdapter.data[index].is_use = 1
                    } else {
                        wordListAdapter.data[index].is_use = 0
                    }
                }
                wordListAdapter.notifyDataSetChanged()
            }
        })
        mViewModel.errorInfo.observe(this, Observer {
            // A null message shows as an empty toast.
            showToast(it ?: "")
        })
        // Opens the grammar URL for the row at mPosition; both title and content carry the book
        // title, and img is left blank.
        mViewModel.urlGrammar.observe(this, Observer {
            val bundle = Bundle()
            //题库名称
            bundle.putString("title", wordListAdapter.data[mPosition].title.toString())
            //描述
            bundle.putString("content", wordListAdapter.data[mPosition].title.toString())
            bundle.putString("url", it.toString())
            bundle.putString("img", "")
            startActivity(WebActivity::class.java, bundle)
        })
    }

    /**
     * Index of the last tapped row; the observers and the buy sheet read their book through this
     * index, not from the result they receive.
     */
    private var mPosition: Int = 0
    /**
     * Book whose buy sheet was last shown; it is lateinit, so a tap must set it before the
     * userInfo observer reopens the sheet.
     */
    private lateinit var item: WordListBean
    /**
     * need is the bean shortfall shown in red, so a balance of 8 against a price of 10 shows 2.
     * The pay button asks the server for an order for cashGoodsId, and the payOrderInfo observer
     * hands that order to WeChat.
     */
    private fun payBottomDialog(need: Int) {
        payDialog = BottomSheetDialog(requireActivity())
        val view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_pay, null, false)
        val payRecycler = view.findViewById<RecyclerView>(R.id.payRecycler)
        val wechatPay = view.findViewById<TextView>(R.id.wechatPay)
        val needCash = view.findViewById<TextView>(R.id.needCash)
        needCash.visibility = View.VISIBLE
        needCash.text =
            Html.fromHtml("学豆余额${TopikAndroid.xuedou},还差<font color=\"#FF0000\">${need}</font>学豆")
        payDialog.setContentView(view)
        payRecycler.layoutManager = GridLayoutManager(activity, 2)
        payRecycler.adapter = payMoneyAdapter
        payMoneyAdapter.setNewInstance(payList)
        payMoneyAdapter.addChildClickViewIds(R.id.payItemLayout)
        // A tap on an option records its id and marks that position as picked, then redraws the
        // grid so the highlight moves.
        payMoneyAdapter.setOnItemChildClickListener { _, _, pos ->
            cashGoodsId = payList[pos].id
            payMoneyAdapter.setPosition(pos)
            payMoneyAdapter.notifyDataSetChanged()
        }
        wechatPay.setOnClickListener {
            if (TextUtils.isEmpty(cashGoodsId)) {
                showToast("请选择充值规格")
                return@setOnClickListener
            }
            val map = mutableMapOf<String, String>()
            map[TopikAndroid.tokenName] = TopikAndroid.token
            map["cashGoodsId"] = cashGoodsId
            mViewModel.getPayOrderInfo(map)
        }
        payDialog.show()
    }

    /**
     * Builds the buy sheet for beans against the current balance. The price drops ".00" for
     * display, so "12.00" shows as "12" and "12.50" stays as it is. The button reads "购买" when the
     * balance covers the price rounded up, and "学豆不足" otherwise. Example: a balance of 12 and a
     * price of "12.50" give ceil 13 and 12 - 13 = -1, so a tap opens the recharge sheet with a
     * need of 1.
     */
    private fun showBottomDialog(beans: WordListBean) {
        bottomSheetDialog = Dialog(requireActivity(), R.style.BottomDialog)
        bottomSheetDialog.setContentView(R.layout.dialog_buy_course)
        val buyCourseImg = bottomSheetDialog.findViewById<ImageView>(R.id.buyCourseImg)
        val dialogBuyTitle = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyTitle)
        val dialogBuyPrice = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyPrice)
        val dialogBuyCount = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyCount)
        val dialogBuyDou = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyDou)
        val dialogBuyView = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyView)
        dialogBuyTitle.text = beans.title
        val price = beans.price.toString().replace(".00", "")
        dialogBuyPrice.text = price
        // Rows with no word count show the learner count instead.
        if (beans.word_count == null) {
            dialogBuyCount.text = beans.buy_count.toString() + "人正在学习"
        } else {
            dialogBuyCount.text = "单词量" + beans.word_count
        }
        dialogBuyDou.text = "${TopikAndroid.xuedou}学豆"
        // A cover without "http" gets "https:" put in front, which turns a path such as //host/img
        // into a full URL.
        if (beans.cover.toString().contains("http")) {
            GlideUtil.loadRoundImage(beans.cover.toString(), buyCourseImg, 15)
        } else {
            GlideUtil.loadRoundImage("https:${beans.cover}", buyCourseImg, 15)
        }
        if (TopikAndroid.xuedou - ceil(price.toDouble()).toInt() >= 0) {
            dialogBuyView.text = "购买"
        } else {
            dialogBuyView.text = "学豆不足"
        }
        dialogBuyView.setOnClickListener {
            // The button's own label, set above, is the only thing that decides between buying and
            // recharging; the buy call takes its book id from the row at mPosition.
            if (dialogBuyView.text.toString() == "购买") {
                when (flag) {
                    "听力" -> {
                        buyListen(wordListAdapter.data[mPosition].id)
                    }
                    "语法" -> {
                        buyGrammar(wordListAdapter.data[mPosition].id)
                    }
                    else -> {
                        buyBook(wordListAdapter.data[mPosition].id)
                    }
                }
                bottomSheetDialog.dismiss()
            } else {
                // Math.abs turns the negative balance gap into the positive shortfall that the
                // recharge sheet shows.
                payBottomDialog(Math.abs(TopikAndroid.xuedou - ceil(price.toDouble()).toInt()))
                bottomSheetDialog.dismiss()
            }
        }
        val window = bottomSheetDialog.window
        // Docks the dialog at the bottom of the screen.
        window!!.setGravity(Gravity.BOTTOM)
        bottomSheetDialog.show()
    }

    /**
     * Buy sheet, rebuilt by every showBottomDialog call.
     */
    lateinit var bottomSheetDialog: Dialog

    /**
     * 调用支付宝组件传入字符串即可
     */
    fun AliPay(orderInfo: String) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts its result
        // map to mHandler, which shows the outcome.
        val payRun = Runnable {
            val alipay = PayTask(activity)
            val result: Map<String, String> = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString() + "")
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRun)
        payThread.start()
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, and
     * payment alerts are shown on that thread.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val payResult = PayResult(msg.obj as Map<String?, String?>)
                    val resultInfo = payResult.result!!
                    val resultStatus = payResult.resultStatus!!
                    // Only resultStatus "9000" is shown as success; every other status shows the
                    // failure alert.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // activity?.let skips the alert when the fragment is no longer attached by
                        // the time the result arrives.
                        activity?.let {
                            showAlert(it, "支付成功" + payResult)
                        }
                    } else {
                        activity?.let {
                            showAlert(it, "支付失败" + payResult)
                        }
                    }
                }
            }
        }
    }

    /**
     * Plain message dialog with a single confirm button; onDismiss defaults to null, so no dismiss
     * action runs unless one is passed.
     */
    private fun showAlert(
        ctx: Context,
        info: String,
        onDismiss: DialogInterface.OnDismissListener? = null
    ) {
        AlertDialog.Builder(ctx)
            .setMessage(info)
            .setPositiveButton("确定", null)
            .setOnDismissListener(onDismiss)
            .show()
    }

    /**
     * Receives WeChat Pay responses on the main thread; only errCode -2, -1 and 0 are handled, and
     * any other code is ignored. On success it reloads user info, so the userInfo observer
     * refreshes the balance and, while isPay holds, reopens the buy sheet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResult(resp: BaseResp) {
        when (resp.errCode) {
            -2 -> showToast("您已取消支付")
            -1 -> showToast("支付失败")
            0 -> {
                showToast("支付成功")
                // Every live page gets the result; only the one whose order it answers reopens.
                isPay = resp is PayResp && resp.prepayId == mViewModel.payOrderInfo.value?.prepayid
                val map = mutableMapOf<String, String>()
                map[TopikAndroid.tokenName] = TopikAndroid.token
                mViewModel.getUserInfo(map)

            }
        }
    }

    override fun onDestroy() {
        // Unregisters from EventManager so that pay results stop reaching this fragment once it is
        // destroyed.
        super.onDestroy()
        EventManager.unregister(this)
    }
}
