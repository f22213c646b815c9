/*
 * Shows the signed-in user's profile page. It loads the avatar and name from the TopikAndroid
 * globals, then wires menu entries that open the login screen while the token is empty. A touch
 * listener stretches the header image when the list is pulled down at the top, and a ValueAnimator
 * springs it back. The listener and the animator share the original height, the last touch Y and
 * the running animator. EventBus subscribers, registered in initView and unregistered in
 * onDestroy, refresh the avatar, name and VIP status. The share dialog checks that the WeChat
 * package is installed before it sends a web-page message with a compressed JPEG thumbnail.
 */
package com.soltenia.topik.view.fragment

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseFragment
import com.soltenia.topik.bean.MineCollectBean
import com.soltenia.topik.bean.VIPStateBean
import com.soltenia.topik.event.OnMineEvent
import com.soltenia.topik.event.OnMineNameEvent
import com.soltenia.topik.ext.logInfo
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.utils.GlideUtil
import com.soltenia.topik.view.activity.AboutUsActivity
import com.soltenia.topik.view.activity.EdtDataActivity
import com.soltenia.topik.view.activity.FeedBackActivity
import com.soltenia.topik.view.activity.LoginActivity
import com.soltenia.topik.view.activity.MyCourseActivity
import com.soltenia.topik.view.activity.MyVipActivity
import com.soltenia.topik.view.activity.SettingActivity
import com.soltenia.topik.view.activity.StudyBeanActivity
import com.soltenia.topik.widget.CircleImageView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.cynonex.mengyuan.utils.EventManager

import java.io.ByteArrayOutputStream

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindContentView(R.layout.fragment_mine)
class MineFragment : BaseFragment() {

    companion object {
        fun create(): MineFragment {
            return MineFragment()
        }
    }

    /**
     * Stays 0 until a VIPStateBean event arrives through vipState, and is passed to MyVipActivity
     * under the key "isVip".
     */
    var isVip = 0
    private val collectList = mutableListOf<MineCollectBean>()
    //原始high
    private var mIvHeadPortraitBgOriginalHeight: Int = 0
    //上一次触摸的Y坐标
    private var mLastTouchY = -1
    /**
     * Kept so that ACTION_DOWN, or a new recovery, can cancel a spring-back that is still running
     * before the height changes again.
     */
    private var mRecoverIvHeadPortraitBgAnim: ValueAnimator? = null
    //阻尼系数
    private val mScrollDamping = 0.25f

    /**
     * Registers with EventManager before any view setup, so events posted while the page is being
     * built are still delivered to the subscribers below.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        EventManager.register(this)
        // Height is read in post{} because the image has not been measured yet when initView runs.
        // Until the post runs, the original height stays 0, so the stretch check (height <= 0)
        // fails and pulling does nothing.
        view!!.findViewById<ImageView>(R.id.mine_top_img_bac).post {
            run { this.mIvHeadPortraitBgOriginalHeight = view!!.findViewById<ImageView>(R.id.mine_top_img_bac).height }
        }
        //用户头像
        var headImageUrl = TopikAndroid.headPath
        GlideUtil.loadHead(headImageUrl, view!!.findViewById(R.id.mine_circle))
        //  用户名称
        var userName = TopikAndroid.nikeName
        view!!.findViewById<TextView>(R.id.mine_username).text = userName
        //滑动操作  nsvRoot
        view!!.findViewById<NestedScrollView>(R.id.nsvRoot)
            .setOnTouchListener { _, event ->
                if (event != null) {
                    // Every delta is measured against mLastTouchY, which is overwritten after each
                    // event. Movements are therefore handled in small steps, not as a total from
                    // the point where the finger landed.
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            //手指下压动作，取消动画
                            mRecoverIvHeadPortraitBgAnim?.cancel()
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // -1 only means that no event has been recorded since the fragment was
                            // created. After that, every event updates the value.
                            if (mLastTouchY != -1) {
                                // The 5 px threshold ignores jitter. A 40 px downward step is
                                // scaled by 0.25, so the image grows by 10 px. The two-times limit
                                // is checked before growing, so the final step can pass it by at
                                // most one scaled delta.
                                if (event.y - mLastTouchY > 5) {
                                    //列表在顶部时下拉，拉伸头部背景图（最多到原始高度的两倍）
                                    if ((view!!.findViewById<NestedScrollView>(R.id.nsvRoot).getScrollY() == 0) && view!!.findViewById<ImageView>(
                                            R.id.mine_top_img_bac
                                        ).height <= 2 * mIvHeadPortraitBgOriginalHeight
                                    ) {
                                        view!!.findViewById<ImageView>(R.id.mine_top_img_bac).layoutParams.apply {
                                            height =
                                                (view!!.findViewById<ImageView>(R.id.mine_top_img_bac).height + (event.y - mLastTouchY) * mScrollDamping).toInt()
                                        }
                                        view!!.findViewById<ImageView>(R.id.mine_top_img_bac).requestLayout()
                                    }
                                }
                                //上推时收回已拉伸的头部背景图
                                if (event.y - mLastTouchY < -5 && view!!.findViewById<ImageView>(R.id.mine_top_img_bac).height - mIvHeadPortraitBgOriginalHeight > 0) {
                                    view!!.findViewById<ImageView>(R.id.mine_top_img_bac).layoutParams.apply {
                                        height =
                                            (view!!.findViewById<ImageView>(R.id.mine_top_img_bac).height + (event.y - mLastTouchY) * mScrollDamping).toInt()
                                    }
                                    view!!.findViewById<ImageView>(R.id.mine_top_img_bac).requestLayout()
                                }
                            }
                        }
                        // Any extra height left when the finger lifts is animated back to the
                        // original height, not snapped back.
                        MotionEvent.ACTION_UP -> {
                            //下拉回弹效果
                            if (view!!.findViewById<ImageView>(R.id.mine_top_img_bac).height - mIvHeadPortraitBgOriginalHeight > 0) {
                                //开始执行动画
                                startRecoverIvHeadPortraitBgAnim()
                            }
                        }
                    }
                    // Also recorded on ACTION_DOWN, so the first MOVE of a gesture measures from
                    // where the finger landed.
                    mLastTouchY = event.y.toInt()
                }
                // Returning false leaves the event unconsumed, so the NestedScrollView still
                // scrolls normally after the header has been resized.
                return@setOnTouchListener false
            }
        view!!.findViewById<TextView>(R.id.mineAboutUs).setOnClickListener {
            startActivity(Intent(activity, AboutUsActivity::class.java))
        }
        view!!.findViewById<TextView>(R.id.mineFeedBack).setOnClickListener {
            // An empty token is treated as signed out. The same check sends the user to
            // LoginActivity from feedback, settings, the avatar, VIP, the header image, study
            // beans and courses.
            if (TopikAndroid.token == "") {
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                startActivity(Intent(activity, FeedBackActivity::class.java))
            }
        }
        view!!.findViewById<ImageView>(R.id.mineSetting).setOnClickListener {
            //首页头部设置
            if (TopikAndroid.token == "") {
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                startActivity(Intent(activity, SettingActivity::class.java))
            }
        }
        view!!.findViewById<CircleImageView>(R.id.mine_circle).setOnClickListener {
            // 首页下方圆形头像
            if (TopikAndroid.token == "") {
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                startActivity(Intent(activity, EdtDataActivity::class.java))
            }
        }
        view!!.findViewById<TextView>(R.id.mineOpenVip).setOnClickListener {
            if (TopikAndroid.token == "") {
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                // Carries the status last set by vipState, or 0 if no VIP event has arrived yet.
                val bundle = Bundle()
                bundle.putInt("isVip", isVip)
                startActivity(MyVipActivity::class.java, bundle)
            }
        }
        view!!.findViewById<TextView>(R.id.mine_question_text).setOnClickListener {
            shareDialog()
        }
        view!!.findViewById<ImageView>(R.id.mine_top_img_bac).setOnClickListener {
            if (TopikAndroid.token == "") {
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                startActivity(Intent(activity, EdtDataActivity::class.java))
            }
        }
        view!!.findViewById<TextView>(R.id.mineXueDou).setOnClickListener {
            if (TopikAndroid.token == "") {
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                startActivity(StudyBeanActivity::class.java)
            }
        }
        view!!.findViewById<TextView>(R.id.mineCourse).setOnClickListener {
            if (TopikAndroid.token == "") {
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                startActivity(MyCourseActivity::class.java)
            }
        }

        view!!.findViewById<TextView>(R.id.mineOnLine).setOnClickListener {
            showWeChat()
        }
        // The ID line is hidden completely (GONE) when there is no user ID, so it takes up no
        // layout space.
        if (TopikAndroid.userID != "") {
           view!!.findViewById<TextView>(R.id.memberCount).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.memberCount).text = "ID：${TopikAndroid.userID}"
        } else {
           view!!.findViewById<TextView>(R.id.memberCount).visibility = View.GONE
        }
        view!!.findViewById<ConstraintLayout>(R.id.mineVipLayout).setOnClickListener {

        }
    }

    // MainActivity's pager resumes only the page shown (BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) and
    // never calls setUserVisibleHint, so the refresh runs in onResume.
    override fun onResume() {
        super.onResume()
        if (TopikAndroid.userID != "") {
            // The ID line is refreshed each time the page becomes visible, because the ID may
            // have been set after initView ran.
            view!!.findViewById<TextView>(R.id.memberCount).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.memberCount).text = "ID：${TopikAndroid.userID}"
        } else {
            view!!.findViewById<TextView>(R.id.memberCount).visibility = View.GONE
        }
    }

    /**
     * Reloads the avatar from the path carried by the event, not from TopikAndroid.headPath.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(onMineEvent: OnMineEvent) {
        //   用户头像
        var headImageUrl = onMineEvent.headPath
        GlideUtil. loadHead(headImageUrl, view!!.findViewById(R.id.mine_circle))
    }

    /**
     * Takes the name from the event but the avatar from the global path. It also replaces the ID
     * text in memberCount with the learned-word count, which the next onResume overwrites again
     * while a user ID exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onNameEvent(nameEvent: OnMineNameEvent) {
        //   用户名称
        var userName = nameEvent.nickName
        view!!.findViewById<TextView>(R.id.mine_username).text = userName
        //用户头像
        var headImageUrl = TopikAndroid.headPath
         GlideUtil. loadHead(headImageUrl, view!!.findViewById(R.id.mine_circle))
        view!!.findViewById<TextView>(R.id.memberCount).text = "已学${TopikAndroid.memberCount}个单词"
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

    }

    /**
     * 开始执行动画
     */
    private fun startRecoverIvHeadPortraitBgAnim() {
        //cancel上一次动画
        mRecoverIvHeadPortraitBgAnim?.cancel()
        //变换高度
        mRecoverIvHeadPortraitBgAnim = ValueAnimator.ofInt(
            view!!.findViewById<ImageView>(R.id.mine_top_img_bac).height, mIvHeadPortraitBgOriginalHeight
        )
        // Runs from the current height down to the original height. For example, 300 to 200 px
        // over the ValueAnimator default duration, writing each frame's value into the layout
        // params and requesting a layout.
        mRecoverIvHeadPortraitBgAnim?.apply {
            //所有属性值变更回调
            addUpdateListener {
                view!!.findViewById<ImageView>(R.id.mine_top_img_bac).layoutParams.apply {
                    height = it.animatedValue as Int
                }
                view!!.findViewById<ImageView>(R.id.mine_top_img_bac).requestLayout()
            }
            //开始动画
            start()
        }
    }

    /**
     * Builds a bottom sheet from dialog_share with the QQ entry hidden, so only the two WeChat
     * targets are offered.
     */
    private fun shareDialog() {
        val dialog = BottomSheetDialog(requireActivity())
        //绑定布局
        val inflate = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_share, null)
        val shareFriend = inflate.findViewById<TextView>(R.id.shareFriend)
        val shareCircle = inflate.findViewById<TextView>(R.id.shareCircle)
        val shareQQ = inflate.findViewById<TextView>(R.id.shareQQ)
        shareQQ.visibility = View.GONE
        dialog.setContentView(inflate)
        shareFriend.setOnClickListener {
            // If WeChat is not found, nothing is shared, and the dialog still closes without a
            // message.
            isWeixinAvilible().apply {
                if (this) {
                    shareWeChat(false)
                }
            }
            dialog.dismiss()
        }

        shareCircle.setOnClickListener {
            isWeixinAvilible().apply {
                if (this) {
                    shareWeChat(true)
                }
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Result callback used by QQShare: it shows a toast on error or cancel and does nothing on
     * completion.
     */
    class BaseUiListener : IUiListener {
        override fun onError(uiError: UiError) {
            showToast("分享失败")
        }

        override fun onCancel() {
            showToast("取消分享")
        }

        override fun onComplete(o: Any) {

        }

    }

    /**
     * Holds the decoded share logo only while getThumbData runs. It is recycled there and decoded
     * again on each share.
     */
    private var bitmap: Bitmap? = null
    /**
     * Upper bound for the thumbnail in bytes (32768) that the compression loop in getThumbData
     * works toward.
     */
    val IMAGE_SIZE = 1024 * 32
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(resp: BaseResp) {
        val errCode: Int = resp.errCode
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun vipState(vipStateBean: VIPStateBean) {
        // Stored first so the VIP button passes the latest status. A value of 1 hides the open
        // button and shows the expiry date. Any other value with a non-zero expire_days shows the
        // days since expiry and relabels the button. With expire_days of 0, both texts are left as
        // they are.
        isVip = vipStateBean.isVip
        logInfo(this,"mainFragment")
        if (vipStateBean.isVip == 1) {
            view!!.findViewById<TextView>(R.id.mineOpenVip).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.mineVipContent).text = "\n有效期至：${vipStateBean.expire_at}"
        } else {
            if (vipStateBean.expire_days != 0) {
                view!!.findViewById<TextView>(R.id.mineVipContent)
                    .text = "\n已过期 ${vipStateBean.expire_days}天"
                view!!.findViewById<TextView>(R.id.mineOpenVip).text = "立即续费 >"
            }
        }
    }

    /**
     * 微信朋友吧,朋友圈
     */
    private fun shareWeChat(friendsCircle: Boolean) {
        // The API object is created and registered with the app ID on each share, before sendReq
        // is called.
        val mWXapi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true)
        mWXapi.registerApp("YOUR_WECHAT_APP_ID")
        //分享链接
        val webpage = WXWebpageObject()
        webpage.webpageUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.soltenia.topik"
        val msg = WXMediaMessage(webpage)
        msg.title = "快来下载体验吧"
        msg.description = "TOPIK助手"
        msg.thumbData = getThumbData()
        // The transaction is set from the current milliseconds, so each request gets its own
        // identifier. The scene selects the timeline when friendsCircle is true, otherwise a chat
        // session.
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        //分享对象
        req.scene = if (friendsCircle) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        mWXapi.sendReq(req)
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun isWeixinAvilible(): Boolean {
        // Scans the installed packages for the WeChat package name. On Android 11 and later, this
        // list holds only packages visible to the app, so the result also depends on the
        // manifest's package visibility declarations.
        val packageManager = requireActivity().packageManager
        val pinfo = packageManager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Decodes share_logo, encodes it as JPEG at quality 100, then re-encodes while the result is
     * over IMAGE_SIZE. For example, if 100 gives 50 KB, the loop re-encodes at 100 and then at 90.
     * If 90 gives 30 KB, it stops there. The lowest quality tried is 20, because the loop exits
     * once options2 reaches 10.
     */
    private fun getThumbData(): ByteArray? {
        val options = BitmapFactory.Options()
        options.inSampleSize = 2
        try {
            bitmap = BitmapFactory.decodeResource(resources, R.mipmap.share_logo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val output = ByteArrayOutputStream()
        // decodeResource returns null when the resource cannot be decoded. The message is then
        // sent without a thumbnail.
        if (bitmap == null) {
            return null
        }
        //读取图片到ByteArrayOutputStream
        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, output)
        var options2 = 100
        while (output.toByteArray().size > IMAGE_SIZE && options2 != 10) {
            output.reset()
            bitmap!!.compress(
                Bitmap.CompressFormat.JPEG,
                options2,
                output
            ) //这里压缩options%，把压缩后的数据存放到output中
            options2 -= 10
        }


        val bytes = output.toByteArray()
        // Recycled only after the bytes have been copied out of the stream. The field still points
        // at the recycled bitmap until the next call reassigns it.
        bitmap!!.recycle()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bytes
    }

    /**
     * Fills the QQ share bundle, with req_type 1 and the app name, and passes a BaseUiListener so
     * that errors and cancels show a toast.
     */
    fun QQShare() {
        val bundle = Bundle()
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
        /**
         * 分享参数设置
         */
        bundle.run {
            putInt("req_type", 1)
            putString("title", "")
            putString("summary", "")
            putString("targetUrl", "")
            putString("imageUrl", "")
            putString("appName", "TOPIK助手")
        }


        mTencent.shareToQQ(activity, bundle, BaseUiListener())

    }

    /**
     * Shows dialog_wechat. The copy button is looked up through the dialog window after
     * setContentView has inflated the layout.
     */
    private fun showWeChat() {
        val dialog = BottomSheetDialog(requireActivity())
        dialog.setContentView(R.layout.dialog_wechat)
        val showInfoview = dialog.window?.findViewById<TextView>(R.id.dialog_online_copy)
        showInfoview?.setOnClickListener {
            // Copies the fixed contact text to the clipboard, then closes the dialog and confirms
            // with a toast.
            val cmb = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setText("helpdesk-01")
            dialog.dismiss()
            showToast("复制成功")
        }
        dialog.show()
    }

    /**
     * Unregistering here pairs with the register call in initView, so the event bus stops
     * delivering to this fragment once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventManager.unregister(this)
    }

}
