/*
 * Shows the VIP membership screen and drives a WeChat app payment. initView fills the header from
 * TopikAndroid values and the isVip extra, installs a two-column grid whose adapter reports the
 * chosen goods id, and registers with EventManager. initData requests the goods list and wires the
 * buy button to request an order. startObserve feeds list results to the adapter and turns order
 * info into a PayReq sent through the WeChat SDK. The result comes back to onPayResult, which on
 * success shows a dialog and requests the VIP state; the observer of that state posts a
 * VIPStateBean event.
 */
package com.soltenia.topik.view.activity

import android.content.DialogInterface
import android.os.Bundle
import android.util.ArrayMap
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.bean.VIPStateBean
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.utils.GlideUtil
import com.soltenia.topik.view.adapter.VIPAdapter
import com.soltenia.topik.viewmodel.VipViewModel
import com.soltenia.topik.widget.CircleImageView
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.cynonex.mengyuan.utils.EventManager

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindContentView(R.layout.activity_my_vip)
class MyVipActivity : BaseVMActivity<VipViewModel>() {
    private val adapter: VIPAdapter by lazy {
        VIPAdapter()
    }

    /**
     * Empty until the user taps a grid item; the buy button shows a toast and stops while it is
     * empty.
     */
    var goodsId: String = ""
    /**
     * Set to true once a successful payment result arrives.
     */
    var isPay = false
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        immersiveStatusBar(R.color.transparent_color, false)

        findViewById<TextView>(R.id.title_bar_text).let {
            it.text="我的会员"
        }
        findViewById<RecyclerView>(R.id.vipRecycler).let {
            it.layoutManager = GridLayoutManager(this,2)
        }
        val headImg = TopikAndroid.headPath
        findViewById<CircleImageView>(R.id.vipCircleImg).let {
            GlideUtil.loadHead(headImg,it)
        }

        // An absent extra reads as 0 and shows the first state, 1 shows the second, and any other
        // value, for example 2, shows the expired text.
        if (intent.getIntExtra("isVip",0) == 0){
            findViewById<TextView>(R.id.vipState).let {
                it.text = "未开通"
            }
        }else if (intent.getIntExtra("isVip",0) == 1){
            findViewById<TextView>(R.id.vipState).let {
                it.text = "已开通"
            }
        }else{
            findViewById<TextView>(R.id.vipState).let {
                it.text = "已过期"
            }
        }
        // Masking keeps the first 3 and the characters from index 7 onward. For example,
        // 13812345678 becomes 138****5678. A non-empty phone shorter than 7 characters makes
        // substring throw.
        if (TopikAndroid.phone!!.isNotEmpty()){
            findViewById<TextView>(R.id.vipPhone).let { it.text = (TopikAndroid.phone?.substring(0,3)
                    .toString()+"****"+TopikAndroid.phone?.substring(7,TopikAndroid.phone!!.length))
            }
        }
        findViewById<RecyclerView>(R.id.vipRecycler).adapter = adapter
        // Stores the id for the buy button and moves the selection; notifyDataSetChanged redraws
        // every cell so both the old and new selected cells can update.
        adapter.setVipGoodsId(object : VIPAdapter.VipGoodsId{
            override fun getId(id: String, position: Int) {
                goodsId = id
                adapter.selectPosition = position
                adapter.notifyDataSetChanged()
            }

        })

        findViewById<ImageView>(R.id.title_bar_finish).setOnClickListener { finish() }

        // Needed for onPayResult to receive events; the matching unregister is in onDestroy.
        EventManager.register(this)
    }

    override fun initData() {
        super.initData()

        // The goods request sends is_ios "0" and the token under the key name held in
        // TopikAndroid.tokenName; token!! throws if no token is stored.
        val map: MutableMap<String, String> = LinkedHashMap()
        map["is_ios"] = "0"
        map[TopikAndroid.tokenName.toString()] = TopikAndroid.token!!
        mViewModel.getVip(map)


        findViewById<Button>(R.id.buyVip).setOnClickListener {
            if (goodsId.isEmpty()) {
                "请选择".showToast()
                return@setOnClickListener
            }
            // The order request uses the fixed key api_access_token, and toString turns a null
            // token into the text "null" instead of throwing.
            val map: MutableMap<String, String> = ArrayMap()
            map["api_access_token"] = TopikAndroid.token.toString()
            map["goods_id"] = goodsId
            mViewModel.payVip(map)
        }


    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.run {
            mList.observe(this@MyVipActivity) {
                adapter.addData(it)
            }
            vipOrderInfo.observe(this@MyVipActivity) {
                // The API object is created and registered with the appid from the order before
                // sendReq; the timestamp is converted because PayReq fields are strings.
                val api: IWXAPI = WXAPIFactory.createWXAPI(this@MyVipActivity, it.appid, true)

                api.registerApp(it.appid)
                val request = PayReq().apply {
                    appId = it.appid
                    partnerId = it.partnerid//这个是商户ID。
                    prepayId = it.prepayid//这个是预支付ID。
                    // Fixed package value required by WeChat app payment requests.
                    packageValue = "Sign=WXPay"
                    nonceStr = it.noncestr //这个是随机字符串。

                    timeStamp = it.timestamp.toString()//这是时间戳。

                    sign = it.sign
                }
                api.sendReq(request)
            }
            error.observe(this@MyVipActivity) {
            }
            payError.observe(this@MyVipActivity) {
                it.toString().showToast()
            }
            // A non-VIP state (isVip 0) is posted with an empty expiry date; otherwise expire_at
            // is passed through.
            vipState.observe(this@MyVipActivity){
                if (it.isVip==0){
                    EventManager.post(VIPStateBean(it.isVip,"",it.expire_days))
                }else{
                    EventManager.post(VIPStateBean(it.isVip,it.expire_at,it.expire_days))
                }

            }

        }
    }


    /**
     * MAIN thread mode runs the toasts and dialog on the UI thread whatever thread posts the
     * event; result codes other than the three handled here get no reaction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResult(resp: BaseResp) {

        val code = resp.errCode
        when (code) {
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                "您已取消支付".showToast()
            }
            BaseResp.ErrCode.ERR_COMM -> {
                "支付失败".showToast()
            }
            BaseResp.ErrCode.ERR_OK -> {
                showSuccessDialog()

                isPay = true
                // Fetches the membership state again so the vipState observer can post the new
                // state; token!! throws if the token is null.
                mViewModel.getVipState(TopikAndroid.token!!)
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        EventManager.unregister(this)
    }

    /**
     * The positive button closes both the dialog and the activity, so leaving the screen after
     * payment depends on this tap.
     */
    private fun showSuccessDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("支付成功")
        builder.setMessage("恭喜您！会员开通成功~")
        builder.setPositiveButton("确定") { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            finish()
        }
        val dialog = builder.create()
        dialog.show()
    }


}
