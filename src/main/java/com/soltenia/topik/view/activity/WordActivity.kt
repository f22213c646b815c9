/*
 * Shows a paged list of vocabulary books and lets the user buy, activate or open one, and tops up
 * the bean balance through WeChat Pay or Alipay when a book costs more than the user has. initView
 * requests the first page through the view model, and startObserve reacts to each LiveData result:
 * book pages fill the adapter, buy or use success opens ReadyStudyActivity and marks the chosen
 * row as in use, and order parameters start a WeChat payment. A WeChat result reaches onPayResult
 * through the event bus; on success it sets isPay and refreshes user info, and the userInfo
 * observer then reopens the purchase dialog with the new balance. mPosition is shared by the click
 * listener, dialogs and observers and names the row the current action concerns.
 */
package com.soltenia.topik.view.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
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
import com.soltenia.topik.bean.WordListBean
import com.soltenia.topik.event.OnStudyEvent
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.utils.GlideUtil
import com.soltenia.topik.view.adapter.PayMoneyAdapter
import com.soltenia.topik.view.adapter.WordListAdapter
import com.soltenia.topik.viewmodel.WordViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.cynonex.mengyuan.utils.EventManager
import kotlinx.android.synthetic.main.activity_word.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.ceil

@BindContentView(layoutResId = R.layout.activity_word)
class WordActivity : BaseVMActivity<WordViewModel>(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Rebuilt on every showBottomDialog call, so it holds the latest purchase dialog, which its
     * button handler dismisses.
     */
    lateinit var bottomSheetDialog: Dialog

    /**
     * Assigned only in payBottomDialog; the payOrderInfo observer reads isShowing, so it needs
     * payBottomDialog to have run first or lateinit access throws.
     */
    lateinit var payDialog: BottomSheetDialog

    /**
     * Set true only by a successful WeChat result in onPayResult or by setPay; the userInfo
     * observer reads it to decide whether to reopen the purchase dialog.
     */
    private var isPay = false

    companion object {
        /**
         * A static reference to the live activity lets other classes reach it. It is set in
         * initView and cleared in onDestroy.
         */
        var wordsActivity: WordActivity? = null
    }

    /**
     * The book last offered in the purchase dialog, set only when a priced, unowned row is clicked
     * and read again by the userInfo observer.
     */
    private lateinit var item: WordListBean
    /**
     * Adapter index of the last clicked row; the buy and use observers and the purchase button
     * read it, so it must still point at the same row when results arrive.
     */
    private var mPosition = 0

    /**
     * 词汇列表适配器
     */
    private val wordListAdapter: WordListAdapter by lazy {
        WordListAdapter()
    }
    /**
     * Request parameters shared by getListData and onRestart; because the same map is overwritten,
     * the pageSize set by onRestart is replaced with "15" on the next getListData.
     */
    private val map = mutableMapOf<String, String>()
    /**
     * One-based page index; the value 1 also tells the list observer to replace rows instead of
     * appending.
     */
    private var page = 1

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        wordsActivity = this
        //标题
        title_bar_s_text.text = "词汇学习"
        title_bar_s_img.setOnClickListener {
            //返回
            finish()
        }
        //先注册
        EventManager.register(this)
        //获取词汇书数据
        getListData()
        //设置样式
        wordRecycler.layoutManager = LinearLayoutManager(this)
        wordRecycler.adapter = wordListAdapter
        wordSmartRefresh.setOnRefreshListener(this)
        wordSmartRefresh.setOnLoadMoreListener(this)
        // Only taps on itemWordListLayout reach the listener below.
        wordListAdapter.addChildClickViewIds(R.id.itemWordListLayout)
        wordListAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Four outcomes: an unowned free book is bought at once, an unowned priced book
                // opens the purchase dialog, an owned book not in use is activated with useBooks,
                // and an owned book in use opens ReadyStudyActivity directly.
                mPosition = position
                //判断该书是否已购买
                if (wordListAdapter.data[position].is_my == 0) {
                    // An exact string match, so only the text "0.00" counts as free; any other
                    // price text goes to the dialog.
                    if (wordListAdapter.data[position].price == "0.00") {
                        //书籍免费直接购买
                        buyBook(wordListAdapter.data[position].id)
                    } else {
                        item = wordListAdapter.data[position]
                        //弹出购买对话框
                        showBottomDialog(item)
                    }
                } else {
                    //使用该词汇表
                    if (wordListAdapter.data[position].is_use == 0) {
                        //未使用
                        val map = mutableMapOf<String, String>()
                        // A local map, so the list paging parameters in the field stay untouched.
                        map["api_access_token"] = TopikAndroid.token
                        map["book_id"] = wordListAdapter.data[position].id.toString()
                        mViewModel.useBooks(map)
                    } else {
                        //已使用
                        val bundle = Bundle()
                        bundle.putString("title", wordListAdapter.data[position].title)
                        bundle.putString("desc", wordListAdapter.data[position].desc)
                        bundle.putInt("bookId", wordListAdapter.data[mPosition].id)
                        startActivity(ReadyStudyActivity::class.java, bundle)
                    }
                    //发出
                    val event = OnStudyEvent()
                    event.title = wordListAdapter.data[position].title
                    event.content = wordListAdapter.data[position].desc
                    EventManager.post(event)
                    TopikAndroid.studyName = wordListAdapter.data[position].title
                    TopikAndroid.studyContent = wordListAdapter.data[position].desc
                    TopikAndroid.bookId = wordListAdapter.data[position].id
                }
            }
        })
    }

    /**
     * 获取列表数据
     */
    private fun getListData() {
        // The token is read on every call, so a refreshed token is sent.
        map["api_access_token"] = TopikAndroid.token
        map["pageSize"] = "15"
        map["pageIndex"] = page.toString()
        mViewModel.allBooks(map)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to 1 makes the list observer clear the adapter before adding the new rows.
        page = 1
        getListData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The 15-row page after the rows shown, which onRestart may have reloaded as one page.
        page = (wordListAdapter.data.size + 14) / 15 + 1
        // For example, with 30 rows shown, (30 + 14) / 15 + 1 = 3.
        getListData()
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads every row now shown as one page sized to the current count, with page 1 so the
        // observer replaces the list and the is_use and is_my flags come back fresh; an empty list
        // sends pageSize "0".
        page = 1
        map["api_access_token"] = TopikAndroid.token
        map["pageSize"] = wordListAdapter.data.size.toString()
        map["pageIndex"] = page.toString()
        mViewModel.allBooks(map)
    }

    override fun initData() {
        super.initData()
        val map = mutableMapOf<String, String>()
        // Requests the recharge options, which the payDataBean observer appends to payList.
        map[TopikAndroid.tokenName] = TopikAndroid.token
        map["isAndroid"] = "1"
        mViewModel.getPayListData(map)
    }


    /**
     * 购买该书
     */
    fun buyBook(bookId: Int) {
        val map = mutableMapOf<String, String>()
        map["api_access_token"] = TopikAndroid.token
        map["book_id"] = bookId.toString()
        mViewModel.buyBooks(map)
    }


    override fun startObserve() {
        super.startObserve()
        //获取书籍列表数据
        mViewModel.wordLisrBean.observe(this, Observer {
            // A page-1 result clears the list and ends the refresh; later pages only end the
            // load-more.
            if (page == 1) {
                wordListAdapter.data.clear()
                wordListAdapter.notifyDataSetChanged()
                wordSmartRefresh.finishRefresh()
            } else {
                wordSmartRefresh.finishLoadMore()
            }
            // Rows are added after any clearing above; an empty result on any page marks that
            // there is no more data.
            wordListAdapter.addData(it)
            if (it.isEmpty()) {
                wordSmartRefresh.finishLoadMoreWithNoMoreData()
            }
        })
        //购买成功后使用
        mViewModel.buySuccess.observe(this, Observer {
            // Only the value 1 counts as success; other values do nothing.
            if (it == 1) {
                val bundle = Bundle()
                bundle.putString("title", wordListAdapter.data[mPosition].title)
                bundle.putString("desc", wordListAdapter.data[mPosition].desc)
                bundle.putInt("bookId", wordListAdapter.data[mPosition].id)
                startActivity(ReadyStudyActivity::class.java, bundle)

                //将已使用提示返回
                for (i in wordListAdapter.data.indices) {
                    if (mPosition == i) {
                        wordListAdapter.data[i].is_use = 1
                    } else {
                        wordListAdapter.data[i].is_use = 0
                    }
                }
                wordListAdapter.notifyDataSetChanged()
            }
        })
        //使用书籍
        mViewModel.useSuccess.observe(this, Observer {
            if (it == 1) {
                val bundle = Bundle()
                bundle.putString("title", wordListAdapter.data[mPosition].title)
                bundle.putString("desc", wordListAdapter.data[mPosition].desc)
                bundle.putInt("bookId", wordListAdapter.data[mPosition].id)
                startActivity(ReadyStudyActivity::class.java, bundle)

                //将已使用提示返回
                for (i in wordListAdapter.data.indices) {
                    if (mPosition == i) {
                        wordListAdapter.data[i].is_use = 1
                    } else {
                        wordListAdapter.data[i].is_use = 0
                    }
                }
                wordListAdapter.notifyDataSetChanged()
            }
        })

        //获取充值列表
        mViewModel.payDataBean.observe(this, Observer {
            // Appends each emission to payList, the same list payBottomDialog hands to
            // payMoneyAdapter.
            payList.addAll(it)
        })

        //获取支付参数
        mViewModel.payOrderInfo.observe(this, Observer {
            // The recharge sheet is closed before control passes to the WeChat app.
            if (payDialog.isShowing) {
                payDialog.dismiss()
            }
            // The order fields from the server are copied into a PayReq; packageValue is the fixed
            // "Sign=WXPay" that the WeChat SDK expects for app payments.
            val wxapi = WXAPIFactory.createWXAPI(this, it.appid, true)
            //注册到微信
            wxapi.registerApp(it.appid)
            val req = PayReq()
            req.appId = it.appid
            req.partnerId = it.partnerid
            req.prepayId = it.prepayid
            req.packageValue = "Sign=WXPay"
            req.nonceStr = it.noncestr
            req.timeStamp = it.timestamp.toString()
            req.sign = it.sign
            wxapi.sendReq(req)
        })
        //更新UserInfo
        mViewModel.userInfo.observe(this, Observer {
            //后台返回学豆为0.00+,故这里转成int
            TopikAndroid.xuedou = it.cash.toDouble().toInt()
            // For example, cash "12.50" becomes 12 beans, since toInt drops the fraction. The
            // purchase dialog reopens only after a successful payment, for the item chosen before
            // the recharge.
            if (isPay()) {
                //更新UI
                showBottomDialog(item)
            }
        })

        //错误信息提示
        mViewModel.errorInfo.observe(this, Observer {
            // A null message shows an empty toast.
            showToast(it ?: "")
        })
    }


    /**
     * Accessors for the payment flag, usable from other classes through wordsActivity.
     */
    fun isPay(): Boolean {
        return isPay
    }

    fun setPay(pay: Boolean) {
        isPay = pay
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResult(resp: BaseResp) {
        // Only these three codes are handled; any other code is ignored.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                showToast("支付成功")
                // The flag is set before user info is requested so that the userInfo observer
                // reopens the purchase dialog.
                this.isPay = true
                //从新获取个人信息
                val map = mutableMapOf<String, String>()
                map[TopikAndroid.tokenName] = TopikAndroid.token
                mViewModel.getUserInfo(map)
            }
            //取消支付
            BaseResp.ErrCode.ERR_USER_CANCEL -> showToast("您已取消支付")
            //支付失败
            BaseResp.ErrCode.ERR_COMM -> showToast("支付失败")
        }
    }


    /**
     * 底部点击购买弹出框
     */

    fun showBottomDialog(item: WordListBean) {
        // A new Dialog is built each time, replacing the previous instance held in the field.
        bottomSheetDialog = Dialog(this, R.style.BottomDialog)
        bottomSheetDialog.setContentView(R.layout.dialog_buy_course)
        val buyCourseImg = bottomSheetDialog.findViewById<ImageView>(R.id.buyCourseImg)
        val dialogBuyTitle = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyTitle)
        val dialogBuyPrice = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyPrice)
        val dialogBuyCount = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyCount)
        val dialogBuyDou = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyDou)
        val dialogBuyView = bottomSheetDialog.findViewById<TextView>(R.id.dialogBuyView)
        // The price arrives with a trailing ".00" that is stripped for display. For example,
        // "30.00" becomes 30; a price with other decimals, such as "19.90", needs 20 whole beans.
        val price = item.price.toString().replace(".00", "")
        //设置数据
        dialogBuyTitle.text = item.title
        dialogBuyPrice.text = price
        dialogBuyCount.text = "单词量" + item.word_count.toString()
        dialogBuyDou.text = "${TopikAndroid.xuedou}学豆"
        //加载封面
        GlideUtil.loadRoundImage("https:" + item.cover,buyCourseImg,15)
        //是否可购买
        if (TopikAndroid.xuedou - ceil(price.toDouble()).toInt() >= 0) {
            dialogBuyView.text = "购买"
        } else {
            dialogBuyView.text = "学豆不足"
        }
        dialogBuyView.setOnClickListener {
            // The action is chosen by the button's own label, so this text must match the one set
            // above.
            if (dialogBuyView.text.toString() == "购买") {
                // Buys the row at mPosition, not the item parameter; both name the same book when
                // the dialog was opened from a click.
                buyBook(wordListAdapter.data[mPosition].id)
                bottomSheetDialog.dismiss()
            } else {
                // The shortfall as a positive number: with 25 beans and price 30, abs(25 - 30) = 5
                // is passed as needDou.
                payBottomDialog(Math.abs(TopikAndroid.xuedou - ceil(price.toDouble()).toInt()))
                bottomSheetDialog.dismiss()
            }
        }
        //window 设置
        val dWindow = bottomSheetDialog.window
        // Pins the dialog to the bottom of the screen.
        dWindow!!.setGravity(Gravity.BOTTOM)
        bottomSheetDialog.show()

    }

    /**
     * 底部充值弹出框
     */
    private fun payBottomDialog(needDou: Int) {
        // A new sheet is built on each call, while the lazy payMoneyAdapter is one instance reused
        // by every sheet, and its click listener is replaced each time.
        payDialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_pay, null)
        val payRecycler = view.findViewById<RecyclerView>(R.id.payRecycler)
        val wechatPayView = view.findViewById<TextView>(R.id.wechatPay)
        val needCash = view.findViewById<TextView>(R.id.needCash)
        needCash.visibility = View.VISIBLE
        // Html.fromHtml renders the missing amount in red.
        needCash.text =
            Html.fromHtml("学豆余额${TopikAndroid.xuedou},还差<font color=\"#FF0000\">${needDou}</font>学豆")
        payDialog.setContentView(view)
        payRecycler.layoutManager = GridLayoutManager(this, 2)
        payRecycler.adapter = payMoneyAdapter
        // Hands payList itself to the adapter.
        payMoneyAdapter.setNewInstance(payList)
        payMoneyAdapter.addChildClickViewIds(R.id.payItemLayout)
        payMoneyAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // cashGoodsId is a field, so a selection made in an earlier sheet still counts
                // when the sheet opens again. The adapter is given the position and then redraws
                // all rows.
                cashGoodsId = payList[position].id.toString()
                payMoneyAdapter.setPosition(position)
                payMoneyAdapter.notifyDataSetChanged()
            }
        })
        //支付请求
        wechatPayView.setOnClickListener {
            // No option chosen yet, so no order is requested.
            if (TextUtils.isEmpty(cashGoodsId)) {
                //没有选中支付规格
                showToast("请选择充值规格")
            } else {
                val map = mutableMapOf<String, String>()
                map[TopikAndroid.tokenName] = TopikAndroid.token
                map["cashGoodsId"] = cashGoodsId
                // The order parameters come back through the payOrderInfo observer, which starts
                // the WeChat request.
                mViewModel.getPayOrderInfo(map)
            }

        }
        payDialog.show()
    }

    //是页面脱离屏幕
    override fun onDestroy() {
        super.onDestroy()
        EventManager.unregister(this)
        // The identity check keeps an older instance being destroyed from clearing a newer
        // instance's reference.
        if (wordsActivity === this) wordsActivity = null
    }


    /**
     * 充值规格列表
     */
    val payList = arrayListOf<PaySizeBean>()
    val payMoneyAdapter: PayMoneyAdapter by lazy {
        PayMoneyAdapter()
    }




    /**
     * Tags messages sent from the Alipay thread so that handleMessage recognises them.
     */
    private val SDK_PAY_FLAG = 1
    private var cashGoodsId = ""
    /**
     * Built without a Looper argument, so it binds to the thread that creates the activity, which
     * lets handleMessage show dialogs.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                val payResult =
                    PayResult(msg.obj as Map<String?, String?>)
                payResult.result!!
                // A null status throws here, and so does a null result on the line above.
                val resultStatus = payResult.resultStatus!!
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Any status other than "9000" is shown as a failure.
                    showAlert(this@WordActivity, "支付成功" + payResult)
                } else {
                    showAlert(this@WordActivity, "支付失败" + payResult)
                }
            }
        }
    }

    /**
     * Runs payV2 on a new thread and sends its result map back to mHandler with the SDK_PAY_FLAG
     * tag.
     */
    fun AliPay(orderInfo: String) {
        val runnable =
            Runnable {
                val alipay = PayTask(this@WordActivity)
                val result: MutableMap<String?, String?> =
                    alipay.payV2(orderInfo, true)
                Log.i("msp", result.toString())
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            }
        // 在子线程中调起支付
        val payThread = Thread(runnable)
        payThread.start()
    }

    /**
     * JvmOverloads also generates an overload without onDismiss for Java callers.
     */
    @JvmOverloads
    private fun showAlert(ctx: Context, info: String?, onDismiss: DialogInterface.OnDismissListener? = null
    ) {
        // The positive button has no listener, so tapping it only closes the alert.
        AlertDialog.Builder(ctx)
            .setMessage(info)
            .setPositiveButton("确定", null)
            .setOnDismissListener(onDismiss)
            .show()
    }

}
