/*
 * Drives the course screens end to end on Robolectric: grammar and listening lists per level in
 * TabGrammarActivity, the buy and payment sheets, the WeChat payment answer posted through
 * EventManager, ListenActivity's player controls and text toggle, and TabReadingActivity's paged
 * article list. Each test logs in its own user, reads the lists through their RecyclerViews, taps
 * rows, and checks the WebActivity or ListenActivity intent that follows. The helpers find the
 * level pages ordered by levelId, read titles after idling the main looper, tap a row's view once
 * its holder exists, and take one started intent per check.
 */
package com.soltenia.topik

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.cynonex.mengyuan.utils.EventManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.repository.WordRepository
import com.soltenia.topik.view.activity.ListenActivity
import com.soltenia.topik.view.activity.ReadingActivity
import com.soltenia.topik.view.activity.TabGrammarActivity
import com.soltenia.topik.view.activity.TabReadingActivity
import com.soltenia.topik.view.activity.WebActivity
import com.soltenia.topik.view.fragment.TabListFragment
import com.soltenia.topik.viewmodel.WordViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Jobs 25-27: grammar and listening courses (TabGrammarActivity) and reading (TabReadingActivity). */
@RunWith(RobolectricTestRunner::class)
class CourseJobsTest {

    @Test
    fun grammarCoursesListPerLevelOpenFreeOnesAndBuyPricedOnesAfterATopUp() {
        // Each test passes its own phone number, so no two tests log in as the same user.
        newUser("13900082501")
        val screen = course("语法")
        // Destructured in levelId order, because lists() sorts the pages by that argument.
        val (level1, level2) = lists(screen.get())
        // titles() returns only rows whose holders are bound, so the counts reach 2 and 1 only
        // once both lists are filled and laid out.
        waitUntil { level1.titles().size == 2 && level2.titles().size == 1 }
        assertEquals(listOf("助词 은/는 与 이/가", "连接语尾 -고"), level1.titles())
        assertEquals(listOf("惯用型 -(으)ㄹ 뿐만 아니라"), level2.titles())

        level1.tap(0, R.id.itemWordListLayout) // free: taken at once, its page opens
        assertWeb("助词 은/는 与 이/가", "files/grammar101.html")

        level2.tap(0, R.id.itemWordListLayout) // looked at, then cancelled
        // Dismissed rather than bought, so this level's sheet must not come back after the later
        // payment.
        ShadowDialog.getLatestDialog().dismiss()
        level1.tap(1, R.id.itemWordListLayout) // 20 beans with a balance of 0
        val buy = ShadowDialog.getLatestDialog()
        assertEquals("学豆不足", buy.text(R.id.dialogBuyView))
        // With too little balance, the sheet's button leads on to the payment sheet instead of
        // buying.
        buy.findViewById<View>(R.id.dialogBuyView).performClick()
        val pay = ShadowDialog.getLatestDialog()
        val tiles = pay.findViewById<RecyclerView>(R.id.payRecycler)
        // The tiles fill in after the sheet opens; tapping before any title shows would find no
        // holder at position 0.
        waitUntil { tiles.titles(R.id.payItemTitle).isNotEmpty() }
        tiles.tap(0, R.id.payItemLayout)
        pay.findViewById<View>(R.id.wechatPay).performClick()
        // Each level page has its own WordViewModel, and the order may sit on either, so both are
        // searched for it.
        val models = screen.get().supportFragmentManager.fragments.filterIsInstance<TabListFragment>().map { ViewModelProvider(it)[WordViewModel::class.java] }
        val order = { models.firstNotNullOfOrNull { it.payOrderInfo.value } }
        // The order has to exist and the payment sheet has to be closed before the paid event is
        // posted.
        waitUntil { order() != null && !pay.isShowing }
        // markPaid must return true for this order's prepayid before the app hears of the payment.
        assertTrue(Backend.server.markPaid(order()!!.prepayid)) // the payment service confirms
        // Counted before the event, so that drop(before) below leaves only the dialogs shown in
        // answer to it.
        val before = ShadowDialog.getShownDialogs().size
        EventManager.post(paid(order()!!.prepayid)) // WeChat's answer, as WXPayEntryActivity posts it
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        waitUntil { models.all { it.userInfo.value != null } } // each page has its new balance
        // Only the page that ordered reopens its sheet, not the one cancelled on the other level.
        val again = ShadowDialog.getShownDialogs().drop(before).single()
        // Title, dialogBuyDou text and button label are joined with single spaces and compared as
        // one string; after the top-up, the button offers the purchase.
        assertEquals("连接语尾 -고 60学豆 购买", listOf(R.id.dialogBuyTitle, R.id.dialogBuyDou, R.id.dialogBuyView).joinToString(" ") { again.text(it) })
        again.findViewById<View>(R.id.dialogBuyView).performClick()
        assertWeb("连接语尾 -고", "files/grammar102.html")
        // Counted so the next tap can be shown to open no further dialog.
        val sheets = ShadowDialog.getShownDialogs().size
        level1.tap(1, R.id.itemWordListLayout) // bought: it opens again, with no sheet
        assertWeb("连接语尾 -고", "files/grammar102.html")
        assertEquals(sheets, ShadowDialog.getShownDialogs().size)
        screen.destroy()
    }

    @Test
    fun listeningCourseIsBoughtThenPlaysPausesRestartsCountsDownAndShowsItsText() {
        newUser("13900082601")
        // Topped up before the screen opens, so the buy sheet below offers the purchase at once
        // and no payment step is needed.
        topUp()
        val media = Backend.server.url + "files/listen202.wav"
        // Robolectric decodes no audio: the shadow player is told the clip and its length, and
        // that players fail as a device's do when used in a wrong state.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
        // MediaInfo(5000, 300) gives a 5000 ms duration and a 300 ms preparation delay, keyed by
        // this exact URL, so the activity must load the same string.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), ShadowMediaPlayer.MediaInfo(5000, 300))
        val screen = course("听力")
        val (level1, level2) = lists(screen.get())
        waitUntil { level1.titles().size == 1 && level2.titles().size == 1 }
        assertEquals(listOf("在便利店"), level1.titles())
        level2.tap(0, R.id.itemWordListLayout) // 25 beans with 60
        val buy = ShadowDialog.getLatestDialog()
        assertEquals("购买", buy.text(R.id.dialogBuyView))
        buy.findViewById<View>(R.id.dialogBuyView).performClick() // study/buyListen
        // The purchase answers later, so the start is only peeked until it appears;
        // nextStartedActivity then takes it off the queue.
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ListenActivity::class.java.name, intent.component!!.className)
        // bookId travels as a string, and this same intent is reused to build ListenActivity
        // below.
        assertEquals("202", intent.getStringExtra("bookId"))
        screen.destroy()

        val listen = Robolectric.buildActivity(ListenActivity::class.java, intent).setup()
        val a = listen.get()
        // The player and the Korean text both come from the course load, so both are required
        // before any view is read.
        waitUntil { a.mediaPlayer != null && a.findViewById<TextView>(R.id.listenHyTv).text.isNotEmpty() }
        assertEquals("新闻：环境问题", a.findViewById<TextView>(R.id.studyTitle).text.toString())
        idle(2500) // ready after 0.3 s, the countdown ticks each second from 1 s
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).state)
        assertEquals("00:00:04", a.findViewById<TextView>(R.id.playTimeView).text.toString()) // 5 s clip, 1.7 s in
        a.findViewById<View>(R.id.listenPlayImg).performClick() // pause
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(a.mediaPlayer).state)
        a.findViewById<View>(R.id.listenPlayImg).performClick() // go on
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).state)
        idle(3000) // the clip is over at 5.3 s; its countdown runs on to 6 s
        // A tap after completion must start playback again rather than leave the player in its
        // completed state.
        a.findViewById<View>(R.id.listenPlayImg).performClick() // played a second time
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).state)
        val old = a.mediaPlayer
        a.findViewById<View>(R.id.listenRefresh).performClick() // from the start, on a new player
        idle(2500)
        // Compared by identity: refresh must replace the MediaPlayer object, not just seek the old
        // one.
        assertTrue(a.mediaPlayer !== old)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).state)
        assertEquals("00:00:04", a.findViewById<TextView>(R.id.playTimeView).text.toString())

        // One button swaps its label and shows or hides both text views together.
        val toggle = a.findViewById<TextView>(R.id.listenFyBtn)
        assertEquals(View.GONE, a.findViewById<View>(R.id.listenHyTv).visibility)
        toggle.performClick()
        assertEquals("隐藏听力文本", toggle.text.toString())
        assertEquals("최근 환경 문제가 심각해지고 있습니다.", a.findViewById<TextView>(R.id.listenHyTv).text.toString())
        assertEquals("最近环境问题日益严重。", a.findViewById<TextView>(R.id.listenChinaTv).text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.listenChinaTv).visibility)
        toggle.performClick()
        assertEquals("查看听力文本", toggle.text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.listenHyTv).visibility)
        listen.destroy()

        // This screen is torn down right after its player exists, which may still be inside the
        // 300 ms preparation delay.
        val left = Robolectric.buildActivity(ListenActivity::class.java, intent).setup() // left as the clip loads
        waitUntil { left.get().mediaPlayer != null }
        left.pause().stop().destroy()
        // Idling after destroy lets any callbacks still due from the player or countdown run
        // against the closed screen, so a crash there fails the test.
        idle(1500)
    }

    @Test
    fun readingListsArticlesPageByPageAndATapOpensTheArticle() {
        newUser("13900082701")
        val screen = Robolectric.buildActivity(TabReadingActivity::class.java).setup()
        // ReadingActivity is hosted here as a fragment of TabReadingActivity, so it is found
        // through the fragment manager.
        val page = screen.get().supportFragmentManager.fragments.filterIsInstance<ReadingActivity>().single().requireView()
        val list = page.findViewById<RecyclerView>(R.id.mRecyclerViews)
        settle { list.titles(R.id.newsTitle).size == 2 }
        assertEquals(listOf("我的周末（저의 주말）", "首尔的四季（서울의 사계절）"), list.titles(R.id.newsTitle))
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.tabSmartRefresh)
        // Load more asks for page 2, and the list must stay at 2 items.
        refresh.autoLoadMore() // page 2 is empty: the list ends there
        // mFooterNoMoreData is read by reflection from SmartRefreshLayout; it becomes true once
        // the empty page has closed the list.
        settle { ReflectionHelpers.getField<Boolean>(refresh, "mFooterNoMoreData") }
        assertEquals(2, list.adapter!!.itemCount)
        list.tap(1, R.id.homeNewsItem)
        // Reading articles open with an empty title and pass their title as the content extra
        // instead.
        val web = assertWeb("", "files/reading2.html")
        assertEquals("首尔的四季（서울의 사계절）", web.getStringExtra("content"))
        screen.destroy()
    }

    /**
     * The title extra picks which course the screen lists; these tests pass 语法 for grammar and 听力
     * for listening.
     */
    private fun course(title: String) = Robolectric.buildActivity(
        TabGrammarActivity::class.java, Intent(RuntimeEnvironment.getApplication(), TabGrammarActivity::class.java).putExtra("title", title)
    ).setup()

    /** The two study tabs (levels 1 and 2). */
    private fun lists(a: FragmentActivity): Pair<RecyclerView, RecyclerView> {
        // Sorted by levelId so that pages[0] is level 1 whatever order the fragment manager holds
        // them in.
        val pages = a.supportFragmentManager.fragments.filterIsInstance<TabListFragment>().sortedBy { it.requireArguments().getInt("levelId") }
        // Indexes two pages, so it throws if fewer than two TabListFragment pages exist.
        return pages[0].requireView().findViewById<RecyclerView>(R.id.mRecyclerViews) to pages[1].requireView().findViewById(R.id.mRecyclerViews)
    }

    private fun assertWeb(title: String, url: String): Intent {
        // Peeked so the intent stays queued until the check passes; nextStartedActivity then
        // removes it, so each call uses up exactly one start.
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        assertEquals(title, intent.getStringExtra("title"))
        // The URL is compared in full, as server base plus relative path.
        assertEquals(Backend.server.url + url, intent.getStringExtra("url"))
        return intent
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun RecyclerView.titles(id: Int = R.id.itemWordListTitle): List<String> {
        // Runs pending main-looper work, such as adapter updates, before any holders are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Positions with no bound holder are skipped, so the result can be shorter than itemCount.
        return (0 until (adapter?.itemCount ?: 0)).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(id)?.text?.toString() }
    }

    private fun RecyclerView.tap(position: Int, id: Int) {
        // Tapping needs a holder at that position, so the tap waits until one exists.
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Advances the main looper's clock by ms and runs every delayed post that falls due, such as
     * the player's preparation and the countdown ticks.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
