/*
 * Hosts the app's four main pages in a pager switched by a bottom navigation bar, and starts the
 * account, VIP, message-count and version-update requests on the view model when the screen is set
 * up. Results come back through the view model's LiveData in startObserve, which updates
 * TopikAndroid's shared fields, posts events and opens dialogs: version update, expired login,
 * exam-date picker and VIP offer. The exam flow goes from an OnHomeExam event to getExamAll, then
 * the examListBean picker dialog, then getExamBook, then the bookRes observer, which closes that
 * dialog. A first-run terms dialog and press-back-twice-to-exit logic also live here.
 */
package com.soltenia.topik.view.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jpush.android.api.JPushInterface

import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.bean.PlayExamBean
import com.soltenia.topik.bean.VIPStateBean
import com.soltenia.topik.bean.VersionBean
import com.soltenia.topik.event.OnHomeExam
import com.soltenia.topik.event.OnHomeExamData
import com.soltenia.topik.event.OnMineNameEvent
import com.soltenia.topik.event.TabNumber
import com.soltenia.topik.ext.logInfo
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.utils.DownloadUtil
import com.soltenia.topik.view.adapter.PlayExamAdapter
import com.soltenia.topik.view.fragment.HomeFragment
import com.soltenia.topik.view.fragment.MineFragment
import com.soltenia.topik.view.fragment.NewWordFragment
import com.soltenia.topik.view.fragment.WrongTopicFragment
import com.soltenia.topik.viewmodel.MainViewModel
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.heytap.msp.push.HeytapPushManager
import com.permissionx.guolindev.PermissionX
import com.cynonex.mengyuan.utils.EventManager

import java.io.File
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindContentView(R.layout.activity_main)
class MainActivity : BaseVMActivity<MainViewModel>() {

    /**
     * Unread message total, written from the newsCountBean observer and from TabNumber events; it
     * is public so other code can observe it.
     */
    val countNumber = MutableLiveData<Int>()

    /**
     * Time in milliseconds of the last back press that only showed the exit hint; 0 means no press
     * yet.
     */
    private var mBackPressTime: Long = 0

    //定义一个list 来存放fragment
    private val mFragmentList: ArrayList<Fragment> = arrayListOf()

    //ViewPager
    private val mHomeFragment by lazy { HomeFragment.create() }                 //首页

    /**
     * Each page fragment is created lazily once per activity instance, so calling setupViewPager
     * again adds the same instances rather than new ones.
     */
    private val mNewWordFragment by lazy { NewWordFragment.create() }           //生词

    private val mWrongTopicFragment by lazy { WrongTopicFragment.create() }     //错题

    private val mMineFragment by lazy { MineFragment.create() }                 //个人中心

    /**
     * Assigned only in playExamBottomDialog; the bookRes observer dismisses it, so that result
     * must not arrive before a picker has been shown.
     */
    lateinit var examDialog: BottomSheetDialog

    /**
     * Selected exam id as a string; empty means nothing picked yet. Being a field, a choice made
     * in an earlier picker stays set when a later picker opens.
     */
    private var bookId = ""

    /**
     * Also called again from onNewIntent, so each step here runs once per new intent as well as on
     * creation.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        activity = this

        //沉浸式状态栏
        immersiveStatusBar(R.color.colorPrimaryDark, false)

        // Registers this activity with EventManager; onDestroy unregisters it.
        EventManager.register(this)

        // A null tint list draws the menu icons in their own colours instead of tinting them.
        bottomNavigationView?.itemIconTintList = null
        bottomNavigationView.setItemTextAppearanceActive(R.style.main_bottom_style)
        bottomNavigationView.setItemTextAppearanceInactive(R.style.main_bottom_uncheck_style)

        // Maps menu items to pager pages: home 0, news 1, study 2, mine 3. This must match the
        // order in setupViewPager. smoothScroll is false so the page jumps without animating.
        bottomNavigationView.setOnNavigationItemSelectedListener {
            when(it.itemId){
                R.id.item_navigation_home -> { viewPager.setCurrentItem(0, false) }
                R.id.item_navigation_mine -> { viewPager.setCurrentItem(3, false) }
                R.id.item_navigation_news -> { viewPager.setCurrentItem(1, false) }
                R.id.item_navigation_study -> { viewPager.setCurrentItem(2, false) }
            }
            true
        }

        // Builds the pager before any request result can arrive, since observers and events may
        // touch the fragments.
        setupViewPager()

        // Every account request here is skipped when no token is stored, so signed-out users only
        // trigger the version check below.
        if (TopikAndroid.token != ""){
            val data = mutableMapOf<String, String>()
            data["api_access_token"] = TopikAndroid.token
            mViewModel.getUserInfo(data)
            mViewModel.getVipState(TopikAndroid.token)

            val data1 = mutableMapOf<String, String>()
            data1["api_access_token"] = TopikAndroid.token
            // Sends the push registration id together with the token so the server can target this
            // device.
            val registrationID = JPushInterface.getRegistrationID(this)
            data1["id"] = registrationID
            mViewModel.subRegistrationId(data1)

            // The device string is reported only while the stored copy is empty; storing it
            // afterwards stops repeat reports on later launches.
            if (TopikAndroid.phoneInfo == ""){
                mViewModel.reportFrame(this.phoneInfo)
                TopikAndroid.phoneInfo = this.phoneInfo
            }
        }

        // Runs whether or not a user is signed in; the versionBean observer decides whether to
        // show the update dialog.
        mViewModel.androidVersion()

    }

    /**
     * Re-runs both setup steps on the existing instance when it receives a new intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        logInfo(this, "onNewIntent:")
        initView(null)
        initData()
    }

    override fun initData() {
        // An empty TopikAndroid.first marks a first launch; the terms dialog's agree button sets
        // it, so the dialog shows only until accepted.
        if (TextUtils.isEmpty(TopikAndroid.first)) {
            showTipsDialog()
        } else {
            //支持OPPO推送时，若通知栏权限未开启则调用OPPO接口申请
            if (HeytapPushManager.isSupportPush()) {
                val notificationManagerCompat = NotificationManagerCompat.from(this)
                val areNotificationsEnable = notificationManagerCompat.areNotificationsEnabled()
                if (!areNotificationsEnable) {
                    HeytapPushManager.requestNotificationPermission()
                }
            }
        }

        // The unread count is requested even without a token, using the key name held in
        // TopikAndroid.tokenName.
        val data = mutableMapOf<String, String>()
        data[TopikAndroid.tokenName] = TopikAndroid.token
        mViewModel.getNewsCount(data)
    }

    /**
     * Delivered on the main thread (ThreadMode.MAIN); with a token it starts the exam flow that
     * ends in playExamBottomDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setExamTime(onHomeExam: OnHomeExam){
        logInfo(this, "books:999$onHomeExam")
        if (TopikAndroid.token != ""){
            mViewModel.getExamAll() //获取考试时间
        }
    }

    /**
     * Every observer is bound to this activity's lifecycle, so results arriving after destruction
     * are not delivered.
     */
    override fun startObserve() {
        super.startObserve()

        mViewModel.userInfo.observe(this, {
            TopikAndroid.nikeName = it.title
            // The avatar value is stored with "https:" put in front of it, as given.
            TopikAndroid.headPath = "https:${it.avatar}"
            TopikAndroid.userID = it.id
            TopikAndroid.phone = it.phone
            TopikAndroid.memberCount = it.member_words_count
            // Cash is parsed as a double and truncated, e.g. "12.9" becomes 12; a non-numeric
            // value throws.
            TopikAndroid.xuedou = it.cash.toDouble().toInt()
            EventBus.getDefault().post(OnMineNameEvent(it.title))
        })

        // -1 means the login is no longer valid: local login data is cleared and a dialog that
        // cannot be cancelled offers only a way to LoginActivity.
        mViewModel.errorRes.observe(this, {
            if (it == -1){
                TopikAndroid.logout()
                val builder = AlertDialog.Builder(this)
                builder.setTitle("温馨提示")
                builder.setMessage("登录已过期，请重新登录")
                builder.setCancelable(false)
                builder.setNegativeButton("去登录") { _, _ ->
                    this.startActivity(LoginActivity::class.java)
                }
                builder.create().show()

            }
        })

        //获取版本更新
        mViewModel.versionBean.observe(this, {
            // The update dialog shows only when the server's code parses to an int above 118; a
            // non-numeric code throws NumberFormatException.
            if (it.code.toInt() > 118){
                showVersionDialog(it)
            }
        })

        //获取考试时间
        mViewModel.examListBean.observe(this, {
            // Each result builds a new bottom sheet and replaces examDialog.
            playExamBottomDialog(it)
        })

        //立即考试 保存考试时间
        mViewModel.bookRes.observe(this, {
            // A saved exam date tells listeners to refresh, then closes the picker that started
            // the request.
            EventManager.post(OnHomeExamData(""))
            examDialog.dismiss()
        })

        //获取消息数量
        mViewModel.newsCountBean.observe(this,{
            // Unread total is event plus system messages, e.g. 3 + 2 = 5.
            countNumber.value = it.unreadEventCount + it.unreadSysCount
        })

        // Non-VIP users get the offer dialog either when no day is stored (0) or when today's day
        // of month equals the stored day; the dialog's go button stores that day.
        mViewModel.vipState.observe(this, {
            if (it.isVip == 0){
                EventManager.post(VIPStateBean(it.isVip, "", it.expire_days))
                val day = TopikAndroid.day
                // Example: stored day 16, so the offer shows again only when the month reaches its
                // 16th.
                if (day == 0){
                    if (TopikAndroid.token != ""){
                        shopSVipDialog()
                    }
                }else{
                    val calendar = Calendar.getInstance()
                    val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
                    if (dayOfMonth == day){
                        if (TopikAndroid.token != ""){
                            shopSVipDialog()
                        }
                    }
                }

            }else{
                // VIP users get the real expiry date in the event; non-VIP users get an empty one.
                EventManager.post(VIPStateBean(it.isVip, it.expire_at, it.expire_days))
            }
        })
    }

    //初始化ViewPager
    private fun setupViewPager() {
        // Clearing first stops the list from growing when initView runs again after onNewIntent.
        mFragmentList.clear()
        mFragmentList.add(mHomeFragment)
        mFragmentList.add(mNewWordFragment)
        mFragmentList.add(mWrongTopicFragment)
        mFragmentList.add(mMineFragment)

        // A limit equal to the page count (4) keeps every page alive, so switching tabs does not
        // rebuild fragments.
        viewPager.offscreenPageLimit = mFragmentList.size
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed
        // state; the others stay started.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }
            override fun getCount(): Int = mFragmentList.size
        }
    }

    //个人中心页面消息数量
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setTabNumber(tabNumber: TabNumber){
        // Lets another page push its own message count into countNumber.
        countNumber.value = tabNumber.count
    }

    /**
     * @param position 从0开始
     * @param num      消息数目
     */
    private fun setTabBadge(position: Int, num: Int) {
        // The menu view is taken as the first child of the navigation view; a position past its
        // last item returns without change.
        val bottomNavigationMenuView = bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
        //判断数目
        if (position > bottomNavigationMenuView.childCount - 1) {
            return
        }

        val itemView: BottomNavigationItemView =
            bottomNavigationMenuView.getChildAt(position) as BottomNavigationItemView

        //添加布局
        val countView = LayoutInflater.from(this)
            .inflate(R.layout.main_message_count, itemView, false)
        show(countView.findViewById(R.id.tvTopMsgLabel), num)

        //设置小圆点位置
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // Moves the badge right by the icon size and up by 28 dp so it sits at the icon's corner.
        params.leftMargin = bottomNavigationMenuView.itemIconSize
        params.bottomMargin = dp2px(28f)
        itemView.addView(countView, params)

        // For a zero count the view at child index 2 is removed, and any failure to remove it is
        // ignored.
        if (num == 0) {
            try {
                itemView.removeViewAt(2)
            } catch (e: Exception) {
            }
        }
    }

    //消息数量圆点
    fun show(numView: TextView?, num: Int) {
        // Sizing by count: 1 to 9 gets a fixed 15 dp width, e.g. 5 shows "5"; 10 to 99 wraps with
        // 6 dp side padding, e.g. 42 shows "42"; anything else, e.g. 150, shows "99+". A count of
        // 0 also reaches the "99+" branch but the view is hidden.
        if (numView == null) {
            return
        }
        val layoutParams = numView.layoutParams
        val dm = numView.resources.displayMetrics
        if (num == 0) {
            numView.visibility = View.GONE
        } else {
            numView.visibility = View.VISIBLE
        }
        if (1 > num || 9 < num) {
            if (10 > num || 99 < num) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                numView.setPadding((6 * dm.density).toInt(), 0, (6 * dm.density).toInt(), 0)
                numView.text = "99+"
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                numView.setPadding((6 * dm.density).toInt(), 0, (6 * dm.density).toInt(), 0)
                numView.text = "" + num
            }
        } else {
            layoutParams.width = (15 * dm.density).toInt()
            numView.text = "" + num
        }
        numView.layoutParams = layoutParams
    }

    //适配
    private fun dp2px(dpValue: Float): Int {
        // Uses the system display density and rounds to nearest, e.g. 28 dp at density 2.0 gives
        // 56.5, so 56.
        val scale: Float = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    //双击退出App
    override fun onBackPressed() {
        val mNowTime: Long = System.currentTimeMillis()
        // A press more than 2000 ms after the last hint shows the hint again; the first press
        // always shows it, since the stored time starts at 0.
        if (mNowTime - mBackPressTime > 2000){
            showToast("请再按一次退出应用")
            mBackPressTime = mNowTime
        }else{
            super.onBackPressed()
        }
    }

    //版本更新
    private fun showVersionDialog(versionBean: VersionBean){
        // The dialog cannot be closed by an outside tap or back press, only by its two buttons.
        val dialog = Dialog(this, R.style.BottomDialog)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_version, null)
        val upVersionInfo = view.findViewById<TextView>(R.id.up_version_info)
        val upVersionDown = view.findViewById<TextView>(R.id.up_version_down)
        val upVersionCancel = view.findViewById<ImageView>(R.id.up_version_cancel)

        dialog.setContentView(view)
        upVersionInfo.text = versionBean.welcome

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val window = dialog.window!!
        window.setGravity(Gravity.CENTER)

        upVersionCancel.setOnClickListener {
            dialog.dismiss()
        }

        upVersionDown.setOnClickListener {
            dialog.dismiss()
            // Closes the dialog before asking for permission, so the permission prompt is not
            // shown behind it.
            permissionData(versionBean.url)
        }
        dialog.show()
    }

    /**
     * 权限请求.
     */
    private fun permissionData(url: String) {
        // The download starts only if both storage permissions are granted; the explain and
        // settings callbacks do nothing, so a refusal just shows a toast.
        PermissionX.init(this)
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .onExplainRequestReason { _, _ ->
            }
            .onForwardToSettings { _, _ -> }
            .request { allGranted, _, _ ->
                if (allGranted) {
                    downApk(url)
                    showToast("正在下载")
                } else {
                    showToast("未允许权限")
                }
            }
    }

    //版本下载
    private fun downApk(downUrl: String){
        // Installation starts only on success; progress and failure are only logged, so the user
        // sees no error.
        DownloadUtil.download(this, downUrl, object : DownloadUtil.OnDownloadListener {
            override fun onDownloadSuccess(file: File) {
                installApk(file)
            }

            override fun onDownloading(progress: Int) {
                Log.i("TAG", "onDownloading$progress")
            }

            override fun onDownloadFailed() {
                Log.i("TAG", "onDownloadFailed")
            }
        })
    }

    //下载完成后安装
    private fun installApk(apkFile: File){
        // From API 24 a file URI may not be passed to another app, so the APK is shared through
        // FileProvider with a read grant. The authority "$packageName.FileProvider" must match the
        // provider declared in the manifest, or getUriForFile throws.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // 判读版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val uriForFile = FileProvider.getUriForFile(this, "$packageName.FileProvider", apkFile)
            intent.setDataAndType(uriForFile,"application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive")
        }
        startActivity(intent)
    }

    //第一次进入App提示框
    private fun showTipsDialog(){
        val dialog = Dialog(this, R.style.BottomDialog)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_tips, null)
        val dialogTipsContent = view.findViewById<TextView>(R.id.dialog_tips_content)
        val dialogTipsAgree   = view.findViewById<TextView>(R.id.dialog_tips_agree)
        val dialogTipsCancel  = view.findViewById<TextView>(R.id.dialog_tips_cancel)

        dialog.setContentView(view)

        // The link spans below use fixed character offsets into this text; editing the wording
        // before or inside the two titles shifts them.
        val spannableString = SpannableString("在您使用TOPIK助手各项产品或服务前请认真阅读并透彻理解《用户协议》和《隐私政策》的所有条款，特别是以粗体/下划线标识的条款，您应重点阅读，在确认充分理解并同意后再开始使用。")
        val typeSpan = object : ClickableSpan() {
            override fun onClick(tv: View) {
                this@MainActivity.startActivity(Intent(this@MainActivity, WebActivity::class.java)
                    .putExtra("url", "http://docs.example/index/h5/id/5")
                    .putExtra("title", "用户协议")
                    .putExtra("img", "")
                    .putExtra("content",""))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@MainActivity, R.color.mainColor)
                ds.isUnderlineText = false //去除超链接的下划线
            }
        }
        // Offsets 29 to 35 cover 《用户协议》 including both brackets; the end index is exclusive.
        spannableString.setSpan(typeSpan, 29, 35, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        val typeSpan1 = object : ClickableSpan() {
            override fun onClick(tv: View) {
                this@MainActivity.startActivity(Intent(this@MainActivity, WebActivity::class.java)
                    .putExtra("url", "http://docs.example/index/h5/id/6")
                    .putExtra("title", "隐私政策")
                    .putExtra("img", "")
                    .putExtra("content",""))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@MainActivity, R.color.mainColor)
                ds.isUnderlineText = false //去除超链接的下划线
            }
        }
        // Offsets 36 to 42 cover 《隐私政策》; 35 is the connecting character and is left plain.
        spannableString.setSpan(typeSpan1, 36, 42, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        dialogTipsContent.text = spannableString
        // Without LinkMovementMethod the ClickableSpan taps are not delivered.
        dialogTipsContent.movementMethod = LinkMovementMethod.getInstance()

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val window = dialog.window!!
        window.setGravity(Gravity.CENTER)

        dialogTipsAgree.setOnClickListener {
            dialog.dismiss()
            // Any non-empty value marks the terms as accepted, so initData skips this dialog from
            // then on.
            TopikAndroid.first = "topik"
        }

        dialogTipsCancel.setOnClickListener {
            // Declining closes this activity along with the dialog.
            this.finish()
            dialog.dismiss()
        }
        dialog.show()
    }


    private fun playExamBottomDialog(playExamBean: List<PlayExamBean>){
        // The adapter is a local, so each picker gets a new one and old selections are not carried
        // over in the list.
        val playExamAdapter: PlayExamAdapter by lazy { PlayExamAdapter() }

        examDialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_play_exam, null)
        val playExamRecycler = view.findViewById<RecyclerView>(R.id.playExamRecycler)
        val playExamOk = view.findViewById<TextView>(R.id.playExamOk)

        examDialog.setContentView(view)

        playExamRecycler.layoutManager = GridLayoutManager(this, 3)
        playExamRecycler.adapter = playExamAdapter
        // Rows show three per grid line; tapping a row's playExamItemLayout records its id and
        // highlights that row.
        playExamAdapter.addData(playExamBean)
        playExamAdapter.addChildClickViewIds(R.id.playExamItemLayout)

        playExamAdapter.setOnItemChildClickListener { _, _, position ->
            bookId = playExamBean[position].id.toString()
            playExamAdapter.setPosition(position)
            playExamAdapter.notifyDataSetChanged()
        }

        playExamOk.setOnClickListener {
            // An empty bookId means nothing was chosen, so no request is sent.
            if (TextUtils.isEmpty(bookId)){
                showToast("请选择考试时间")
                return@setOnClickListener
            }
            mViewModel.getExamBook(bookId)
        }

        examDialog.show()
    }

    /**
     * The offer dialog cannot be closed with back, only with its close image or its go image.
     */
    private fun shopSVipDialog(){
        val dialog = AlertDialog.Builder(this).create()
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_svip, null)
        dialog.setView(view)
        dialog.setCancelable(false)

        val dialogCancel = view.findViewById<ImageView>(R.id.dialog_vip_img)
        val dialogGo = view.findViewById<ImageView>(R.id.dialog_vip_go)

        dialogCancel.setOnClickListener { dialog.dismiss() }
        dialogGo.setOnClickListener {
            val calendar = Calendar.getInstance()
            val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
            // Stores tomorrow's day of month so the offer returns then, e.g. the 15th stores 16;
            // the 31st wraps to 1.
            TopikAndroid.day = if (dayOfMonth > 30){
                1
            }else{
                dayOfMonth + 1
            }
            this.startActivity(MyVipActivity::class.java)
            dialog.dismiss()
        }

        dialog.show()
        // The background is made transparent after show so the layout's own shape shows instead of
        // the default frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    //手机信息：品牌,型号,系统版本
    private val phoneInfo: String get() = "${Build.BRAND},${Build.MODEL},${Build.VERSION.RELEASE}"

    /**
     * Unregisters from EventManager, matching the register call in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventManager.unregister(this)
        // The shared reference is cleared only if it still points to this instance, so a newer
        // MainActivity keeps its entry.
        if (activity === this) activity = null
    }

    /**
     * activity holds the current MainActivity for code that has no reference to it; it is set in
     * initView and cleared in onDestroy.
     */
    companion object{
        var activity: MainActivity? = null
    }

}
