/*
 * Builds the home tab. It wires the entry buttons, the hot-news list, the banner and the exam
 * countdown, then fills them from HomeViewModel. initView sets the click handlers and starts the
 * banner, link, title and article requests. initData starts the exam-date request and the
 * news-item click handler. startObserve turns each LiveData emission into view updates. The link
 * set from homeUrlBean is kept in urlBean and read only when a button is clicked, so the web
 * buttons pass an empty URL until it arrives. Most entries check TopikAndroid.token first and send
 * users without one to the login screen.
 */
package com.soltenia.topik.view.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMFragment
import com.soltenia.topik.bean.BannerBean
import com.soltenia.topik.bean.HomeUrlBean
import com.soltenia.topik.event.OnHomeExam
import com.soltenia.topik.event.OnHomeExamData
import com.soltenia.topik.event.OnHomeStudy
import com.soltenia.topik.event.OnStudyEvent
import com.soltenia.topik.ext.logInfo
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.activity.ClockActivity
import com.soltenia.topik.view.activity.InformationActivity
import com.soltenia.topik.view.activity.LoginActivity
import com.soltenia.topik.view.activity.MainActivity
import com.soltenia.topik.view.activity.TabGrammarActivity
import com.soltenia.topik.view.activity.TabReadingActivity
import com.soltenia.topik.view.activity.TabWordActivity
import com.soltenia.topik.view.activity.WebActivity
import com.soltenia.topik.view.adapter.HomeBannerAdapter
import com.soltenia.topik.view.adapter.HotNewsAdapter
import com.soltenia.topik.viewmodel.HomeViewModel
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.yy.mobile.rollingtextview.RollingTextView
import com.yy.mobile.rollingtextview.strategy.Strategy
import com.cynonex.mengyuan.utils.EventManager
import java.lang.ref.SoftReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindContentView(R.layout.fragment_home)
class HomeFragment : BaseVMFragment<HomeViewModel>() {

    private var softre: SoftReference<String>? = null

    companion object {
        private const val REQUEST_CODE_COLLECT: Int = 100

        /**
         * Plain factory. The fragment takes no arguments, so no Bundle is attached.
         */
        fun create(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Lazy, so one adapter instance serves the RecyclerView set up in initView, the item click
     * handler in initData and the hotNewsBean observer.
     */
    private val adapter by lazy { HotNewsAdapter() }
    /**
     * Holds the latest homeUrlBean emission and is null before the first one. Click handlers read
     * it when clicked, not when they are set up, so a later emission takes effect without
     * rebinding.
     */
    private var urlBean: HomeUrlBean? = null
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Lays the content under the status bar with dark status icons. The light-status flag
        // needs API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        requireView().findViewById<TextView>(R.id.homeMore).setOnClickListener {
            startActivity(InformationActivity::class.java)
        }
        requireView().findViewById<RecyclerView>(R.id.homeRecycler).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.homeRecycler).adapter = adapter
        // Only the bannerBean observer in startObserve calls setBanner, so the banner stays empty
        // until that LiveData emits.
        mViewModel.getBanner()

        // The token is read once here. A login made after this point does not change the query of
        // this article request.
        val map: MutableMap<String, String> = ArrayMap()
        map["category_id"] = "0"
        map["api_access_token"] = TopikAndroid.token
        mViewModel.homeUrl()
        mViewModel.homeModelTitleAsync()
        mViewModel.articleList(map)
        // The cast requires MainActivity as host. Any other host throws ClassCastException before
        // the badge observer is set.
        val main = requireActivity() as MainActivity
        // Unread count badge in the main activity; hidden when the count is zero
        main.countNumber.observe(this){
            if(it!=0){
                main.findViewById<TextView>(R.id.mainNumber).visibility = View.VISIBLE
                main.findViewById<TextView>(R.id.mainNumber).text = it.toString()
            }else{
                main.findViewById<TextView>(R.id.mainNumber).visibility = View.GONE
            }
        }

        requireView().findViewById<TextView>(R.id.homeSignClock).setOnClickListener {
            // An empty token counts as signed out. The same test guards the other entries below,
            // except More and the news image.
            if(TopikAndroid.token.isEmpty()){
                startActivity(LoginActivity::class.java)
            }else{
                startActivity(ClockActivity::class.java)
            }
        }
        requireView().findViewById<TextView>(R.id.homeText1).setOnClickListener {
            if(TopikAndroid.token.isEmpty()){
                startActivity(LoginActivity::class.java)
            }else{
                val bundle = Bundle()
                bundle.putString("title", "中韩词典")
                bundle.putString("content", "中韩词典")
                // If homeUrl() has not delivered yet, or failed, the URL is empty.
                bundle.putString("url", urlBean?.dict.orEmpty())
                bundle.putString("img", "")
                startActivity(WebActivity::class.java, bundle)
            }
        }
        requireView().findViewById<TextView>(R.id.homeText2).setOnClickListener {
            if(TopikAndroid.token.isEmpty()){
                startActivity(LoginActivity::class.java)
            }else{
                val bundle = Bundle()
                bundle.putString("title", "考试报名")
                bundle.putString("content", "考试报名")
                bundle.putString("url", urlBean?.exam_reg.orEmpty())
                bundle.putString("img", "")
                startActivity(WebActivity::class.java, bundle)
            }
        }
        requireView().findViewById<TextView>(R.id.homeText3).setOnClickListener {
            if(TopikAndroid.token.isEmpty()){
                startActivity(LoginActivity::class.java)
            }else{
                val bundle = Bundle()
                bundle.putString("title", "成绩查询")
                bundle.putString("content", "成绩查询")
                bundle.putString("url", urlBean?.goal.orEmpty())
                bundle.putString("img", "")
                startActivity(WebActivity::class.java, bundle)
            }
        }
        requireView().findViewById<TextView>(R.id.homeText4).setOnClickListener {
            if(TopikAndroid.token.isEmpty()){
                startActivity(Intent(activity, LoginActivity::class.java))
            }else{
                val bundle = Bundle()
                bundle.putString("title", "留学服务")
                bundle.putString("content", "留学服务")
                // Own-site links get the user's token appended
                var url = if (isOwnSite(urlBean?.overseas_sign.orEmpty())) {
                    urlBean?.overseas_sign.orEmpty() + TopikAndroid.token
                } else {
                    urlBean?.overseas_sign.orEmpty()
                }
                bundle.putString("url", url)
                bundle.putString("img", "")
                startActivity(WebActivity::class.java, bundle)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.homeLinear1).setOnClickListener {
            if(TopikAndroid.token.isEmpty()){
                startActivity(Intent(activity, LoginActivity::class.java))
            }else{
                startActivity(Intent(activity, TabWordActivity::class.java))
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.homeLinear2).setOnClickListener {
            if(TopikAndroid.token.isEmpty()){
                // Grammar and listening open the same activity. Only the title extra tells the two
                // entries apart.
                startActivity(LoginActivity::class.java)
            }else{
                val bundle = Bundle()
                bundle.putString("title", "语法")
                startActivity(TabGrammarActivity::class.java, bundle)
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.homeLinear3).setOnClickListener {
            if(TopikAndroid.token.isEmpty()){
                startActivity(LoginActivity::class.java)
            }else{
                val bundle = Bundle()
                bundle.putString("title", "听力")
                startActivity(TabGrammarActivity::class.java, bundle)
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.homeLinear4).setOnClickListener {
            if(TopikAndroid.token.isEmpty()){
                startActivity(LoginActivity::class.java)
            }else{
                startActivity(TabReadingActivity::class.java)
            }

        }
        requireView().findViewById<ConstraintLayout>(R.id.homeNewsImg).setOnClickListener {
            startActivity(NewsFragment::class.java)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setOnScrollChangeListener on View needs API 23. The callback runs on every scroll
            // step, so the status bar is repainted each time. At scrollY from 0 to 44 px it takes
            // colorPrimaryDark, and from 45 px on it takes mainColor.
            requireView().findViewById<NestedScrollView>(R.id.homeNsvRoot).setOnScrollChangeListener(View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                if (scrollY < 45) {
                    immersiveStatusBar(R.color.colorPrimaryDark, false)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    immersiveStatusBar(R.color.mainColor, false)
                }
            })
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val map = mutableMapOf<String, String>()
        map["api_access_token"] = TopikAndroid.token
        mViewModel.getExamDate(map)
        // Child clicks are reported only for view ids registered here. The handler indexes
        // adapter.data at click time, so it always reads the list last passed to setList.
        adapter.addChildClickViewIds(R.id.homeNewsItem)
        adapter.setOnItemChildClickListener { _, _, position ->
            if(TopikAndroid.token.isEmpty()){
                startActivity(LoginActivity::class.java)
            }else{
                val bundle = Bundle()
                // The title extra is left empty, and the article's own title is sent as the
                // content extra instead.
                bundle.putString("title", "")
                bundle.putString("content", adapter.data[position].title)
                bundle.putString("url", adapter.data[position].url)
                bundle.putString("img", adapter.data[position].cover)
                startActivity(WebActivity::class.java, bundle)
            }
        }
    }

    private fun isOwnSite(url: String): Boolean {
        // Relative or unparseable URLs and the empty string have no host and give false. For
        // example, a host of m.name.com splits into [m, name, com], and labels[1] is compared
        // without case. A one-label host such as localhost fails the size check.
        val host = Uri.parse(url).host ?: return false
        val labels = host.split('.')
        return labels.size >= 2 && labels[labels.size - 2].equals("samplecorp", ignoreCase = true)
    }

    /**
     * Runs on every bannerBean emission. Each run registers the lifecycle observer and a new
     * CircleIndicator again and replaces the adapter with one built on the new list.
     */
    private fun setBanner(mList: List<BannerBean>) {
        val banner = requireView().findViewById<Banner<BannerBean, HomeBannerAdapter>>(R.id.home_banner)
        banner.addBannerLifecycleObserver(activity)
        banner.setIndicator(CircleIndicator(activity))
        banner.setAdapter(HomeBannerAdapter(mList))
        // Only signed-in users get a page. A banner URL containing "token=" is not opened itself:
        // a fixed live-course page with the current token appended opens instead. Any other URL
        // containing "http" opens unchanged. Null or empty URLs, and URLs without "http", do
        // nothing. Users without a token go to login whatever the banner holds.
        banner.setOnBannerListener { data, position ->
            if (TopikAndroid.token.isNotEmpty()) {
                if (data.url?.isNotEmpty()==true){
                    if (data.url?.contains("token=") == true) {
                        val bundle = Bundle()
                        bundle.putString("title", "直播课程")
                        bundle.putString("content", "直播课程")
                        bundle.putString("url", "https://topik.samplecorp.example/server/home?token=${TopikAndroid.token}")
                        bundle.putString("img", "")
                        startActivity(WebActivity::class.java, bundle)
                    } else if (data.url?.contains("http") == true) {
                        val bundle = Bundle()
                        bundle.putString("title", "")
                        bundle.putString("content", "")
                        bundle.putString("url", data.url.toString())
                        bundle.putString("img", "")
                        startActivity(WebActivity::class.java, bundle)
                    }
                }
            } else {
                startActivity(LoginActivity::class.java)
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        with(mViewModel) {
            // When is_book is 0, the exam time is posted as OnHomeExam. In every case the title is
            // stored globally in TopikAndroid.examTime and shown, and the day count is rolled into
            // the counter.
            homeExamDateBean.observe(this@HomeFragment) {
                logInfo("books111" + it.is_book)
                if (it.is_book == 0) {
                    logInfo("books222" + it.is_book)
                    EventManager.post(OnHomeExam(it.info.exam_at))
                }
                TopikAndroid.examTime = it.info.title
                requireView().findViewById<TextView>(R.id.homeTitle).text = it.info.title
                // The counter is reconfigured on each emission, always before setText, so the new
                // day count animates with these settings. addCharOrder lists the digits so that
                // each digit rolls through 0 to 9 over 1000 ms.
                requireView().findViewById<RollingTextView>(R.id.rollingTextView).animationDuration = 1000L
                requireView().findViewById<RollingTextView>(R.id.rollingTextView).charStrategy = Strategy.NormalAnimation()
                requireView().findViewById<RollingTextView>(R.id.rollingTextView).addCharOrder("0123456789")
                requireView().findViewById<RollingTextView>(R.id.rollingTextView).animationInterpolator = AccelerateDecelerateInterpolator()
                requireView().findViewById<RollingTextView>(R.id.rollingTextView).setText(it.info.days.toString())
            }
            // Every emission posts the same fixed "00" exam time, whatever value it carries.
            homeExamRes.observe(this@HomeFragment) {
                logInfo("books555" + it)
                EventManager.post(OnHomeExam("00"))
            }
            bannerBean.observe(this@HomeFragment) {
                setBanner(it)
            }
            hotNewsBean.observe(this@HomeFragment) {
                // Each emission replaces the list, so a repeated load shows the items once.
                adapter.setList(it)
            }
            homeUrlBean.observe(this@HomeFragment) {
                // The value is only stored. The dictionary, registration, results and study-abroad
                // buttons read it when clicked.
                urlBean = it
            }
            homeModelBtn.observe(this@HomeFragment) {
                // Each of the four labels takes title2 of the matching button in the emission, so
                // all four must be present.
                requireView().findViewById<TextView>(R.id.homeModelTv1).text = it.btn1.title2
                requireView().findViewById<TextView>(R.id.homeModelTv2).text = it.btn2.title2
                requireView().findViewById<TextView>(R.id.homeModelTv3).text = it.btn3.title2
                requireView().findViewById<TextView>(R.id.homeModelTv4).text = it.btn4.title2
            }
        }
    }

    /**
     * When the tab becomes visible, the fullscreen light-status flags are set again. When it is
     * hidden, the status bar is reset to colorPrimaryDark, so a mainColor bar left by scrolling
     * does not stay on the next tab.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            immersiveStatusBar(R.color.colorPrimaryDark, false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnEvent(onStudyEvent: OnStudyEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnEventStudy(onStudyEvent: OnHomeStudy) {
    }

    /**
     * A sitting booked on the main screen or in Settings: the exam date is asked again, as
     * initData does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun examData(onHomeExamData: OnHomeExamData) {
        // The token is read when the event arrives, so a login made since initData is sent with
        // this request.
        val map = mutableMapOf<String, String>()
        map["api_access_token"] = TopikAndroid.token
        mViewModel.getExamDate(map)
    }

}
