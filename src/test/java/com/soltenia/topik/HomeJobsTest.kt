/*
 * Checks the home screen and the pages it links to: start through SplashActivity into
 * MainActivity's feed; the banner, quick links and news rows opening WebActivity or ClockActivity,
 * or LoginActivity when logged out; the two-tab news screen with refresh and paging; and the daily
 * sign-in page with its streak, prizes and calendar. Expected values come from topik-data.json,
 * with {base} replaced by Backend.server.url so that links can be compared in full. Every
 * MainActivity opened is kept and torn down after each test, and the sign-in test shifts the
 * server's clock by a day and restores it in finally.
 */
package com.soltenia.topik

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.necer.calendar.MonthCalendar
import com.necer.entity.CalendarDate
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.view.activity.ClockActivity
import com.soltenia.topik.view.activity.InformationActivity
import com.soltenia.topik.view.activity.LoginActivity
import com.soltenia.topik.view.activity.MainActivity
import com.soltenia.topik.view.activity.SplashActivity
import com.soltenia.topik.view.activity.WebActivity
import com.soltenia.topik.view.fragment.EnterFragment
import com.soltenia.topik.view.fragment.ExamInfoFragment
import com.soltenia.topik.view.fragment.HomeFragment
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import standin.TopikServer
import java.time.Clock
import java.time.Duration
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** Jobs 10-14: home feed, its links, exam news and the daily sign-in, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * Parsed once, on first use, per test instance; after the replace, every URL in the file
     * carries the same base as Backend.server.url.
     */
    private val data: JsonObject by lazy {
        JsonParser().parse(javaClass.getResource("/topik-data.json")!!.readText().replace("{base}", Backend.server.url)).asJsonObject
    }
    /**
     * list() fails if the array is absent, and s() fails if the key is absent.
     */
    private fun list(name: String) = data.getAsJsonArray(name).map { it.asJsonObject }
    private fun JsonObject.s(key: String) = get(key).asString

    /** Boots the app as Android does: MyApplication, the launcher SplashActivity, then MainActivity on Home. */
    @Test
    fun splashOpensTheMainScreenWithTheHomeFeed() {
        user("13900000610")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // 1500 ms lets the splash screen's delayed start of MainActivity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(splash.isFinishing)
        val main = openMain(intent)
        // The expected exam is the first one, in the order the resource lists them, dated today or
        // later.
        val exam = list("exams").first { !LocalDate.parse(it.s("exam_at")).isBefore(LocalDate.now()) }
        // The day count as the rolling view draws it.
        val canvas = Canvas().also { main.findViewById<View>(R.id.rollingTextView).draw(it) }
        // The shadow canvas records each drawn text, and joining all of them in draw order yields
        // the day count as shown.
        val days = (0 until shadowOf(canvas).textHistoryCount).joinToString("") { shadowOf(canvas).getDrawnTextEvent(it).text }
        val captions = listOf(R.id.homeModelTv1, R.id.homeModelTv2, R.id.homeModelTv3, R.id.homeModelTv4).map { main.text(it) }
        val rows = main.findViewById<RecyclerView>(R.id.homeRecycler).rows()
        // Only printed to the test log; no assertion depends on it.
        println("Main screen: ${main.text(R.id.homeTitle)} | ${captions.joinToString(" | ")} | days left: $days | news: ${rows.size}")
        assertEquals(exam.s("title"), main.text(R.id.homeTitle))
        // DAYS.between(today, exam date): an exam 30 days ahead must show 30, and the exam day
        // itself 0.
        assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(exam.s("exam_at"))).toString(), days)
        assertEquals(list("banners").size, main.findViewById<Banner<*, *>>(R.id.home_banner).realCount)
        assertEquals(listOf("中韩词典", "考试报名", "成绩查询", "留学服务"),
            listOf(R.id.homeText1, R.id.homeText2, R.id.homeText3, R.id.homeText4).map { main.text(it) })
        // The captions are the title2 values of btn1 to btn4, in that order.
        assertEquals((1..4).map { data.getAsJsonObject("homeBtns").getAsJsonObject("btn$it").s("title2") },
            captions)
        val news = list("news").sortedByDescending { it.s("show_time") }
        // Newest first by show_time; title and time are joined per row, so the order and both
        // texts are checked together.
        assertEquals(news.map { it.s("title") + " " + it.s("show_time") }, rows.map { it.text(R.id.newsTitle) + " " + it.text(R.id.newsTime) })
    }

    @Test
    fun bannerQuickLinksAndNewsOpenTheirPages() {
        user("13900000611")
        val main = openMain()
        // Each call removes one started intent from the activity's queue, so calls must match
        // clicks one for one.
        val started = { shadowOf(main).nextStartedActivity }
        // url, title and content are joined with spaces, so the banner's expected string of url
        // followed by two spaces means both of the other extras are empty; a missing extra would
        // read null and fail.
        val web = { expected: String ->
            val intent = started()
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            assertEquals(expected, "${intent.getStringExtra("url")} ${intent.getStringExtra("title")} ${intent.getStringExtra("content")}")
        }
        clickBanner(main)
        val banner = list("banners")[0].s("url")
        web("$banner  ")
        val links = data.getAsJsonObject("bannerBtn")
        // Each quick link passes its own label as both title and content.
        listOf(R.id.homeText1 to "dict", R.id.homeText2 to "exam_reg", R.id.homeText3 to "goal", R.id.homeText4 to "overseas_sign")
            .forEach { (id, key) -> main.findViewById<View>(id).performClick(); val t = main.text(id); web("${links.s(key)} $t $t") }
        // Before the links arrive, or when their request failed, the page opens with no address.
        ReflectionHelpers.setField(main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single(), "urlBean", null)
        main.findViewById<View>(R.id.homeText4).performClick()
        // With the links cleared, the url part is empty, so the string starts with a space.
        web(" ${main.text(R.id.homeText4)} ${main.text(R.id.homeText4)}")
        val first = list("news").maxByOrNull { it.s("show_time") }!!
        main.findViewById<RecyclerView>(R.id.homeRecycler).rows()[0].findViewById<View>(R.id.homeNewsItem).performClick()
        // The newest item opens with an empty title and its title passed as content.
        web("${first.s("url")}  ${first.s("title")}")
        main.findViewById<View>(R.id.homeSignClock).performClick()
        assertEquals(ClockActivity::class.java.name, started().component!!.className)

        // Logged out, each of them asks for the login instead.
        TopikAndroid.logout()
        // Five taps follow the logout: the banner, three of the targets and a news row.
        clickBanner(main)
        listOf(R.id.homeText1, R.id.homeText4, R.id.homeSignClock).forEach { main.findViewById<View>(it).performClick() }
        main.findViewById<RecyclerView>(R.id.homeRecycler).rows()[0].findViewById<View>(R.id.homeNewsItem).performClick()
        // One LoginActivity start must come from each of the five taps.
        repeat(5) { assertEquals(LoginActivity::class.java.name, started().component!!.className) }
    }

    @Test
    fun examNewsTabsRefreshAndPage() {
        // Read only for its getter's effect, before logging in.
        Backend.server
        Backend.login("13900000612")
        val info = Robolectric.buildActivity(InformationActivity::class.java).setup().get()
        val tabs = info.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("考试资讯", "娱乐资讯"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val fragments = info.supportFragmentManager.fragments
        val exam = fragments.filterIsInstance<ExamInfoFragment>().single().requireView()
        val enter = fragments.filterIsInstance<EnterFragment>().single().requireView()
        // Category 1 fills the exam tab and category 2 the other tab, newest first.
        val titles = { category: String -> list("news").filter { it.s("category_id") == category }.sortedByDescending { it.s("show_time") }.map { it.s("title") } }
        val shown = { root: View -> root.findViewById<RecyclerView>(R.id.fragmentRecycler).rows().flatMap { it.texts() } }
        val titlesShown = { root: View -> root.findViewById<RecyclerView>(R.id.fragmentRecycler).rows().map { it.text(R.id.newsTitle) } }
        settle { titlesShown(exam) == titles("1") && titlesShown(enter) == titles("2") }

        // Load more asks for page 2 (empty here), which adds nothing; a refresh loads page 1 again in place of the list.
        val refresh = exam.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // autoLoadMore returns true once it starts; the state leaves None and comes back to it
        // when the load ends.
        assertTrue(refresh.autoLoadMore())
        assertNotEquals(RefreshState.None, refresh.state)
        settle { refresh.state == RefreshState.None }
        assertEquals(titles("1"), titlesShown(exam))
        assertTrue(refresh.autoRefresh())
        assertNotEquals(RefreshState.None, refresh.state)
        settle { refresh.state == RefreshState.None }
        assertEquals(titles("1"), titlesShown(exam))
        exam.findViewById<RecyclerView>(R.id.fragmentRecycler).rows()[1].findViewById<View>(R.id.homeNewsItem).performClick()
        val intent = shadowOf(info).nextStartedActivity
        // The second row opens the url of the category 1 news item with that title.
        assertEquals(list("news").first { it.s("title") == titles("1")[1] }.s("url"), intent.getStringExtra("url"))
        info.finish()

        // A catalogue with no news: each tab shows empty_layout.
        val news = (TopikServer::class.java.getDeclaredField("data").apply { isAccessible = true }.get(Backend.server) as JsonObject).getAsJsonArray("news")
        // Copied before removal so the items can be added back.
        val kept = news.deepCopy()
        try {
            while (news.size() > 0) news.remove(0)
            val empty = Robolectric.buildActivity(InformationActivity::class.java).setup().get()
            val roots = empty.supportFragmentManager.fragments.map { it.requireView() }
            // Settles only when every tab's list shows 暂无数据 and nothing else.
            settle { roots.all { shown(it) == listOf("暂无数据") } }
        } finally {
            news.addAll(kept)
        }
    }

    @Test
    fun dailySignInShowsStreakPrizesAndTheMonthsCheckedDays() {
        Backend.server
        Backend.login("13900000614")
        // Taken before the clock moves, so today is the date the test runs on.
        val today = LocalDate.now()
        // Signed in yesterday (the stand-in's clock a day back), then again today by opening the page.
        Backend.server.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-1))
        try {
            // With the server one day back, this sign-in falls yesterday, which makes today's the
            // second in a row.
            val yesterday = Robolectric.buildActivity(ClockActivity::class.java).setup()
            // The day-one prize toast shows that yesterday's sign-in went through.
            settle { ShadowToast.getTextOfLatestToast() == "1学豆,获得1学豆" }
            yesterday.destroy()
        } finally {
            // Restored in finally even if the wait fails, so later sign-ins use the real date.
            Backend.server.clock = Clock.systemDefaultZone()
        }
        val second = Robolectric.buildActivity(ClockActivity::class.java).setup()
        val clock = second.get()
        // Waits for a streak of 2 and for SundayContent to stop reading +10 before checking the
        // prizes.
        settle { clock.text(R.id.home_top_left_day) == "2" && clock.text(R.id.SundayContent) != "+10" }
        assertEquals("2学豆,获得2学豆", ShadowToast.getTextOfLatestToast())
        assertEquals("2", clock.text(R.id.clock_right_day))
        val slots = listOf(R.id.monDayLayout, R.id.tuesDayLayout, R.id.WednesdayLayout, R.id.ThursdayLayout, R.id.FridayLayout, R.id.SaturdayLayout, R.id.SundayLayout)
        // The first two slots are selected for a two-day streak; the expected list is fixed, so
        // this holds on any weekday.
        assertEquals(listOf(true, true, false, false, false, false, false), slots.map { clock.findViewById<View>(it).isSelected })
        // Prize titles are expected in slot order, Monday to Sunday.
        assertEquals(list("prizes").map { it.s("title") },
            listOf(R.id.monDayBean, R.id.tuesDayBean, R.id.WednesdayBean, R.id.ThursdayBean, R.id.FridayBean, R.id.SaturdayBean, R.id.SundayContent).map { clock.text(it) })

        // The calendar checks the days the stand-in reports for the month shown, page by page.
        val calendar = clock.findViewById<MonthCalendar>(R.id.mCalendar)
        // Read by reflection on each call, so it gives the checked dates of the page shown at that
        // moment.
        val checked = { MonthCalendar::class.java.getDeclaredField("checkedDates").apply { isAccessible = true }.get(calendar) as List<*> }
        // (The first month's calc may be answered before today's sign-in, so the check starts after a page turn.)
        val signs = listOf(today.minusDays(1), today)
        assertEquals("${today.year}年${today.monthValue}月", clock.text(R.id.clockDateView))
        // Back one month, then forward twice: the previous month, this month again, then the next.
        // On the 1st, for example, yesterday falls in the previous month and only today is checked
        // this month.
        for ((step, button) in listOf(-1 to R.id.clockLastPage, 0 to R.id.clockNextPage, 1 to R.id.clockNextPage)) {
            clock.findViewById<View>(button).performClick()
            // The first day of the month the page should show, used to keep only the signs dated
            // within it.
            val month = today.plusMonths(step.toLong()).withDayOfMonth(1)
            val expected = signs.filter { it.withDayOfMonth(1) == month }.map { CalendarDate(it.year, it.monthValue, it.dayOfMonth) }
            settle { clock.text(R.id.clockDateView) == "${month.year}年${month.monthValue}月" && checked().toSet() == expected.toSet() }
        }
        second.destroy()

        // A third day in a row shows the prize in a dialog, which closes with the page if that is left first.
        Backend.server.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(1))
        try {
            // The clock is one day ahead, so this is the third sign-in in a row; only create()
            // runs, so cycleCount can be set before start.
            val third = Robolectric.buildActivity(ClockActivity::class.java).create()
            third.get().cycleCount = 2 // the streak, should the sign-in answer before days_count
            third.start().resume().visible()
            settle { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.toastBean)?.text == "+3" }
            val prize = ShadowDialog.getLatestDialog()
            assertTrue(prize.isShowing)
            // Leaving the page must dismiss the prize dialog along with it.
            third.pause().stop().destroy()
            assertFalse(prize.isShowing)
            // Idling after destroy runs any posts still due against the closed page, so a crash
            // there fails the test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        } finally {
            Backend.server.clock = Clock.systemDefaultZone()
        }
    }

    private fun user(phone: String) {
        Backend.server
        Backend.login(phone)
        // Set the same way in every test that opens MainActivity through this helper.
        TopikAndroid.first = "topik"
    }

    private val mains = ArrayList<ActivityController<MainActivity>>()

    @After
    fun destroy() = mains.forEach { it.pause().stop().destroy() }

    private fun openMain(intent: Intent = Intent()): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).also { mains.add(it) }.setup().get()
        val banner = main.findViewById<Banner<*, *>>(R.id.home_banner)
        // Requires the title, the fourth caption, the banner adapter and at least one news row, so
        // each test starts from a filled feed.
        settle { main.text(R.id.homeTitle).isNotEmpty() && main.text(R.id.homeModelTv4).isNotEmpty() && banner.adapter != null && main.findViewById<RecyclerView>(R.id.homeRecycler).rows().isNotEmpty() }
        return main
    }

    private fun clickBanner(main: Activity) {
        // The banner's ViewPager2 holds its RecyclerView as first child; the holder at currentItem
        // is the page on screen.
        val pages = main.findViewById<Banner<*, *>>(R.id.home_banner).viewPager2.getChildAt(0) as RecyclerView
        settle { pages.childCount > 0 }
        val current = main.findViewById<Banner<*, *>>(R.id.home_banner).currentItem
        pages.findViewHolderForAdapterPosition(current)!!.itemView.performClick()
    }

    private fun Activity.text(id: Int) = findViewById<View>(id).text()
    private fun View.text(id: Int) = findViewById<View>(id).text()
    private fun View.text() = (this as TextView).text.toString()

    /** The rows a RecyclerView shows, after a layout pass. */
    private fun RecyclerView.rows(): List<View> {
        // Measured at exactly 1080 px wide and up to 20000 px high, then laid out at that height,
        // so every row of a short list becomes a child.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return (0 until childCount).map { getChildAt(it) }
    }
}
