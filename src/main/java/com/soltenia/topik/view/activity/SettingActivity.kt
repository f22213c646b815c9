/*
 * Runs the settings screen: it loads the user's profile through MainViewModel, lets the user
 * change the daily reminder time, the daily new-word count and the exam, toggles JPush, clears the
 * cache, and handles logout and account deletion. Clicks wired in initView either open a picker or
 * dialog or call a view-model method. Server results come back through LiveData observed in
 * startObserve, which updates views and posts events through EventManager. Every profile edit goes
 * through upDataInfo. The activity registers with EventManager in initView and unregisters in
 * onDestroy; that registration is also what lets onEvent receive BaseResp results.
 */
package com.soltenia.topik.view.activity

import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jpush.android.api.JPushInterface

import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.bean.PlayExamBean
import com.soltenia.topik.event.OnHomeExamData
import com.soltenia.topik.event.OnMineEvent
import com.soltenia.topik.event.OnMineNameEvent
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.utils.CaCheUtil
import com.soltenia.topik.view.adapter.PlayExamAdapter
import com.soltenia.topik.viewmodel.MainViewModel
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.heytap.msp.push.HeytapPushManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.cynonex.mengyuan.utils.EventManager

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_setting.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindContentView(layoutResId = R.layout.activity_setting)
class SettingActivity : BaseVMActivity<MainViewModel>() {


    /**
     * Replaced with a new sheet each time playExamBottomDialog runs; being lateinit, it cannot be
     * read before the first exam list arrives.
     */
    lateinit var examDialog: BottomSheetDialog
    /**
     * Created during construction on the main thread, so its delayed runnable runs there and may
     * update views.
     */
    private val handler = Handler()
    /**
     * Holds only the most recent cleaning dialog, so onDestroy can close it if the activity goes
     * away first.
     */
    private var cleanDialog: ProgressDialog? = null

    /**
     * Filled in initData; the word-count picker's row index maps directly into this list.
     */
    var wordCountList=ArrayList<String>()
    /**
     * Empty means no exam has been chosen yet, which playOk checks. The value survives between
     * sheets, so a second OK without a new tap resends the earlier id.
     */
    var bookId = ""
    /**
     * Shown in examTitleView only after bookRes emits, not at the moment of selection.
     */
    var bookTitle=""

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()

        EventManager.register(this)
        var uiHash = mutableMapOf<String, String>()
        // The same token key is put into every request map this activity builds.
        uiHash["api_access_token"] = TopikAndroid.token
        mViewModel.getUserInfo(uiHash)
        // The initial exam title comes from app-wide state; bookRes later overwrites it.
        examTitleView.text = TopikAndroid.examTime
        setting_finish.setOnClickListener {
            finish()
        }
        pushTime.setOnClickListener {
            showPushTimeDialog()
        }
        studyPush.setOnClickListener {
            showPushTimeDialog()
        }
        setStudyCount.setOnClickListener {
            showWordCountPicker()
        }
        // The icon mirrors the current JPush state on entry, and the listener below flips both the
        // state and the icon together.
        if (JPushInterface.isPushStopped(this)) {
            pushImg.setImageResource(R.mipmap.push_off)
        } else {
            pushImg.setImageResource(R.mipmap.push_on)
        }

        pushImg.setOnClickListener {
            if (JPushInterface.isPushStopped(this)) {
                JPushInterface.resumePush(this)
                pushImg.setImageResource(R.mipmap.push_on)
            } else {
                JPushInterface.stopPush(this)
                pushImg.setImageResource(R.mipmap.push_off)
            }
        }

        loginOut.setOnClickListener {
            showLoginOut()
        }
        // The size is read only once; after cleaning, the label is replaced with a completion text
        // rather than recomputed.
        cacheSize.text = CaCheUtil.util.getCacheSize(this)
        cleanData.setOnClickListener {
            // The dialog does not wait on clearCache: it is shown afterwards and stays up for a
            // fixed 5000 ms.
            CaCheUtil.util.clearCache(this)

            val dialog = ProgressDialog(this)
            cleanDialog = dialog
            dialog.setMessage("正在清理")
            dialog.show()

            // If the activity finishes within those 5 seconds, onDestroy drops the delayed dismiss
            // and closes the dialog itself.
            handler.postDelayed({
                dialog.dismiss()
                cacheSize.text = "清理完成"
            }, 5000L)

        }

        cancelView.setOnClickListener {
            cancelDialog()
        }

        setExamTime.setOnClickListener {
            // This only requests the list; the bottom sheet opens when examListBean emits.
            mViewModel.getExamAll()
        }

        HeytapPushManager.isSupportPush()

    }


    override fun startObserve() {
        super.startObserve()

        mViewModel.apply {
            userInfo.observe(this@SettingActivity, Observer {
                wordCountView.text = it.new_word_count_daily.toString()
                // daily_clock must be non-null here, because the !! throws otherwise.
                pushTime.text = it.daily_clock!!
            })

            // Runs only after the server confirms deletion, and then repeats the local logout
            // steps from showLoginOut plus a toast.
            logOff.observe(this@SettingActivity, Observer {
                "注销成功".showToast()
                TopikAndroid.logout()
                startActivity(LoginActivity::class.java)
                EventManager.post(OnMineNameEvent("点击登录"))
                EventManager.post(OnMineEvent(""))
                finish()
            })
            examListBean.observe(this@SettingActivity, Observer {
                playExamBottomDialog(it)
            })
            // The emitted value is not read; the title comes from bookTitle set in the sheet, and
            // OnHomeExamData tells other screens to reload.
            bookRes.observe(this@SettingActivity, Observer {
                examTitleView.text = "$bookTitle"
                EventManager.post(OnHomeExamData(""))
            })
        }


    }

    override fun initData() {
        super.initData()
        // This gives six choices from 10 to 35 in steps of 5: picker row 0 gives "10" and row 5
        // gives "35".
        wordCountList.add("10")
        wordCountList.add("15")
        wordCountList.add("20")
        wordCountList.add("25")
        wordCountList.add("30")
        wordCountList.add("35")
    }

    /**
     * Builds a fresh sheet and adapter on each call, so the highlighted item resets when the sheet
     * reopens, while bookId and bookTitle keep their last values.
     */
    fun playExamBottomDialog( playExamBean:List<PlayExamBean> ) {
        val playExamAdapter by lazy {
            PlayExamAdapter()
        }
        examDialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_play_exam, null)
        val playRecycler = view.findViewById<RecyclerView>(R.id.playExamRecycler)
        val playOk = view.findViewById<TextView>(R.id.playExamOk)

        examDialog.setContentView(view)
        // Shows the exams three per row.
        playRecycler.layoutManager = GridLayoutManager(this, 3)
        playRecycler.adapter = playExamAdapter
        playExamAdapter.addData(playExamBean)
        playExamAdapter.addChildClickViewIds(R.id.playExamItemLayout)
        // A tap records the exam's id and title and marks its position; notifyDataSetChanged
        // redraws every cell so only the tapped one appears selected.
        playExamAdapter.setOnItemChildClickListener { adapter, view, position ->
            bookId = playExamBean[position].id.toString()
            playExamAdapter.setPosition(position)
            playExamAdapter.notifyDataSetChanged()
            bookTitle = playExamBean[position].title
        }

        // If no exam was tapped, the user gets a toast and the sheet stays open. Otherwise the
        // sheet closes right after the request is sent.
        playOk.setOnClickListener {
            if (TextUtils.isEmpty(bookId)){
                "请选择考试时间".showToast()
                return@setOnClickListener
            }
            mViewModel.getExamBook(bookId)
            examDialog.dismiss()
        }

        examDialog.show()
    }

    /**
     * Sends the token plus a single field. For example, upDataInfo("daily_clock", "08:30") sends
     * {api_access_token: token, daily_clock: "08:30"}.
     */
    fun upDataInfo(key: String, value: String) {
        var uiHash = mutableMapOf<String, String>()
        uiHash["api_access_token"] = TopikAndroid.token
        uiHash[key] = value
        mViewModel.upData(uiHash)

    }

    /**
     * Opens a wheel picker limited to hours and minutes. On confirm, the chosen time is shown in
     * HH:mm and saved to the server as daily_clock.
     */
    fun showPushTimeDialog() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        val pvTime = TimePickerBuilder(this,
            OnTimeSelectListener { date, v ->
                pushTime.text = getTime(date)
                upDataInfo("daily_clock", getTime(date))

            })
            .setType(booleanArrayOf(false, false, false, true, true, false))// 只显示时、分
            .setCancelText("取消")//取消按钮文字
            .setSubmitText("确定")//确认按钮文字
            .setContentTextSize(18)
            .setTitleSize(18)//标题文字大小
            .setTitleText("每日提醒时间")//标题文字
            .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(false)//是否循环滚动
            .setSubmitColor(resources.getColor(R.color.home_content_text))//确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.home_content_text))//取消按钮文字颜色
            .setTitleColor(resources.getColor(R.color.home_content_text))//标题文字颜色
            .setDividerColor(resources.getColor(R.color.my_line_color))
            .setTextColorCenter(resources.getColor(R.color.mainColor))
            .setTitleBgColor(0xfffafafa.toInt())//标题背景颜色
            .setBgColor(0xfffafafa.toInt())//滚轮背景颜色
            .setLabel("", "", "", "时", "分", "")
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)//是否显示为对话框样式
            .build()
        pvTime.show()
    }

    /**
     * options1 is the row index into wordCountList, so picking the third row shows and sends "20".
     */
    fun showWordCountPicker() {
        val pvOptions = OptionsPickerBuilder(
            this@SettingActivity,
            OnOptionsSelectListener { options1, option2, options3, v ->
                wordCountView.text = wordCountList[options1]
                upDataInfo("new_word_count_daily", wordCountList[options1])
            })
            .setTitleText("设置个数")
            .setSubmitColor(resources.getColor(R.color.home_content_text))
            .setCancelColor(resources.getColor(R.color.home_content_text))
            .setTitleColor(resources.getColor(R.color.home_content_text))
            .setDividerColor(resources.getColor(R.color.my_line_color))
            .setTextColorCenter(resources.getColor(R.color.mainColor))
            .setContentTextSize(20)
            .build<String>()
        pvOptions.setPicker(wordCountList)
        pvOptions.show()
    }

    /**
     * Uses a 24-hour pattern, so 9:05 pm becomes "21:05", matching what is sent as daily_clock.
     */
    private fun getTime(date: Date?): String {//可根据需要自行截取数据显示
        val format = SimpleDateFormat("HH:mm")
        return format.format(date)
    }


    /**
     * Account deletion happens only after confirmation. The local session is cleared later, in the
     * logOff observer, once the server responds.
     */
    fun cancelDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("是否确认注销")
        alertDialog.setMessage("注销后已购买课程和学习计划都将会被清空，已充值学豆也将清零，请谨慎选择")

        alertDialog.setPositiveButton("确认") { dialog, which ->
            val hash = mutableMapOf<String, String>()
            hash["api_access_token"] = TopikAndroid.token
            mViewModel.logOff(hash)
            dialog.dismiss()
        }
        alertDialog.setNegativeButton("取消") { dialog, which ->
            dialog.dismiss()
        }
        alertDialog.create().show()
    }

    /**
     * Logout is purely local: it clears the session through TopikAndroid, opens the login screen,
     * resets the mine-page labels through events and closes this screen, with no server call.
     */
    fun showLoginOut() {
        val alertDialog = AlertDialog.Builder(this)

        alertDialog.setMessage("确定退出登录吗？")

        alertDialog.setPositiveButton("退出") { dialog, which ->
            TopikAndroid.logout()
            startActivity(LoginActivity::class.java)
            EventManager.post(OnMineNameEvent("点击登录"))
            EventManager.post(OnMineEvent(""))
            dialog.dismiss()
            finish()
        }
        alertDialog.setNegativeButton("取消") { dialog, which ->
            dialog.dismiss()
        }
        alertDialog.create().show()
    }

    /**
     * Offers two share targets: the friend button sends to a single chat and the circle button
     * sends to the WeChat timeline.
     */
    fun shareDialog() {
        val bottomSheetDialog = BottomSheetDialog(this@SettingActivity)
        val view = LayoutInflater.from(this@SettingActivity).inflate(R.layout.dialog_share, null)
        val shareFriendView = view.findViewById<TextView>(R.id.shareFriend)
        val shareCircleView = view.findViewById<TextView>(R.id.shareCircle)
        bottomSheetDialog.setContentView(view)
        shareFriendView.setOnClickListener {
            shareWeChat(false)
            bottomSheetDialog.dismiss()
        }
        shareCircleView.setOnClickListener {
            shareWeChat(true)
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(resp: BaseResp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            "分享成功".showToast()
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            "取消分享".showToast()
        } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
            "分享失败".showToast()
        }

    }


    /**
     * Holds the decoded logo between decoding and compression in getThumbData; it is recycled at
     * the end of each call.
     */
    private var bitmap: Bitmap? = null // 微信分享的缩略图
    /**
     * This works out to 32768 bytes.
     */
    val IMAGE_SIZE = 32 * 1024 // 缩略图的最大字节数
    /**
     * Builds a web-page share message with a compressed logo thumbnail and sends it through the
     * WeChat SDK. friendsCircle picks the timeline over a chat.
     */
    fun shareWeChat(friendsCircle: Boolean) {
        val wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        wxapi.registerApp("YOUR_WX_APP_ID")

        val webpage = WXWebpageObject()
        webpage.webpageUrl = "https://share.example"
        val msg = WXMediaMessage(webpage)
        msg.title = "快来下载体验吧"
        msg.description = "TOPIK助手"


        msg.thumbData = getThumbData()

        val req = SendMessageToWX.Req()
        // The current time in milliseconds is used as the transaction id, so each request gets its
        // own value.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = if (friendsCircle) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        wxapi.sendReq(req)
    }


    // 检查手机上是否安装了微信  如安装返回true，否则返回false
    fun isWeixinAvilible(): Boolean {
        // Scans every installed package and returns true as soon as one matches the WeChat package
        // name.
        val manager = packageManager
        // 获取手机上已安装的应用程序信息
        val pinfo = manager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == "com.tencent.mm") { // 微信包名为：com.tencent.mm
                    return true
                }
            }
        }
        return false
    }

    // 得到缩略图的 byte 类型
    private fun getThumbData(): ByteArray? {
        val options = BitmapFactory.Options()
        options.inSampleSize = 2
        try {
            bitmap = BitmapFactory.decodeResource(resources, R.mipmap.share_logo)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val output = ByteArrayOutputStream()
        // Returns null when the logo could not be decoded, leaving the message without a
        // thumbnail.
        if (bitmap == null) return null
        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, output)
        var option = 100
        // The loop re-encodes at quality 100, then 90, 80 and so on down to 20, stopping early
        // once the output fits in IMAGE_SIZE. After the pass at 20, option reaches 10 and the loop
        // ends even if the data is still larger.
        while (output.toByteArray().size > IMAGE_SIZE && option != 10) {
            output.reset()
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, option, output)
            option -= 10
        }
        // After recycling, the bitmap cannot be reused, so each share decodes the logo again.
        bitmap!!.recycle()
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    override fun onDestroy() {
        // Pending callbacks are removed first so the 5-second runnable cannot write to cacheSize
        // after destruction.
        handler.removeCallbacksAndMessages(null)
        cleanDialog?.dismiss()
        super.onDestroy()
        // Unregistering here pairs with the register call in initView, so no more bus events reach
        // this destroyed instance.
        EventManager.unregister(this)
    }
}
