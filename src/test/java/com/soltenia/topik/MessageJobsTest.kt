/*
 * Checks the message centre, NewsFragment built and used as an Activity, and PushListActivity
 * against the test server. It compares what the screens show with notices read from the
 * topik-data.json resource. notices holds that file's entries sorted newest first, and
 * notices(type) filters them, so expected counts, latest texts and titles come from the file
 * rather than constants. rowViews measures and lays out each RecyclerView at a fixed size so its
 * child rows exist before rows, titles and the tests read them. The conditions passed to settle
 * depend on server replies.
 */
package com.soltenia.topik

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.view.activity.LoginActivity
import com.soltenia.topik.view.activity.PushListActivity
import com.soltenia.topik.view.fragment.NewsFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProgressDialog
import java.time.Duration

/** Jobs 15-17: the message centre, marking all read and the message lists, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MessageJobsTest {
    /**
     * Parsed once per test instance on first use. Sorting create_time as strings gives newest
     * first only while all times share one fixed-width format.
     */
    private val notices: List<JsonObject> by lazy {
        JsonParser().parse(javaClass.getResource("/topik-data.json")!!.readText()).asJsonObject
            .getAsJsonArray("notices").map { it.asJsonObject }.sortedByDescending { it.get("create_time").asString }
    }
    /**
     * Keeps the newest-first order, so index 0 is the latest notice of that type.
     */
    private fun notices(type: String) = notices.filter { it.get("type").asString == type }

    @Test
    fun messageCentreShowsUnreadCountsAndLatestTexts() {
        Backend.server
        Backend.login("13900000615")
        // Built with buildActivity, so the result is used as an Activity.
        val centre = Robolectric.buildActivity(NewsFragment::class.java).setup().get()
        val expected = listOf("sys" to "系统消息", "event" to "最新活动").map { (type, title) ->
            val n = notices(type)
            // Each expected row holds the title, the number of notices of that type, and the
            // latest notice's text and time.
            listOf(title, n.size.toString(), n[0].get("txt").asString, n[0].get("create_time").asString)
        }
        settle { rows(centre) == expected }
        // The title expects the total of all notices, of every type, inside the brackets.
        assertEquals("消息(${notices.size}）", centre.text(R.id.newsTitleText))
        rowViews(centre)[1].performClick()
        val intent = shadowOf(centre).nextStartedActivity
        assertEquals(PushListActivity::class.java.name, intent.component!!.className)
        // The tapped row's index is passed as position; 1 is the events row.
        assertEquals(1, intent.getIntExtra("position", -1))
        centre.finish()

        // Logged out: the default rows, and a tap asks for the login.
        TopikAndroid.logout()
        val guest = Robolectric.buildActivity(NewsFragment::class.java).setup().get()
        // When logged out, the rows show default texts with no count and no time.
        settle { rows(guest) == listOf(listOf("系统消息", "", "欢迎来到TOPIK助手", ""), listOf("最新活动", "", "点击前往登录，获取更多活动消息", "")) }
        assertEquals("消息", guest.text(R.id.newsTitleText))
        rowViews(guest)[0].performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(guest).nextStartedActivity.component!!.className)
    }

    @Test
    fun markAllReadClearsTheCounts() {
        Backend.server
        Backend.login("13900000616")
        val screen = Robolectric.buildActivity(NewsFragment::class.java).setup()
        val centre = screen.get()
        settle { centre.text(R.id.newsTitleText) == "消息(${notices.size}）" }
        centre.findViewById<View>(R.id.cleanNews).performClick()
        // Clearing shows a progress dialog with this message while the request runs.
        val dialog = ShadowDialog.getLatestDialog() as android.app.ProgressDialog
        assertEquals("正在清理", (shadowOf(dialog) as ShadowProgressDialog).message)
        // All three must hold together: no count in the title, every row's count blank, and the
        // dialog gone.
        settle { centre.text(R.id.newsTitleText) == "消息" && rows(centre).all { it[1] == "" } && !dialog.isShowing }

        centre.findViewById<View>(R.id.cleanNews).performClick() // again, and the page is left at once
        val again = ShadowDialog.getLatestDialog()
        // Destroying right after the second click checks that the screen dismisses its dialog and
        // unregisters from EventBus.
        screen.pause().stop().destroy()
        assertFalse(again.isShowing)
        assertFalse(EventBus.getDefault().isRegistered(centre)) // no news events reach it any more
    }

    @Test
    fun pushListShowsDeletesAndEmpties() {
        Backend.server
        Backend.login("13900000617")
        val centre = Robolectric.buildActivity(NewsFragment::class.java).setup().get()
        settle { centre.text(R.id.newsTitleText) == "消息(${notices.size}）" }
        // Position 0 opens the system message list.
        val list = open(0)
        assertEquals("系统消息", list.text(R.id.title_bar_s_text))
        val sys = notices("sys").map { it.get("title").asString }
        settle { titles(list) == sys }
        // Opening the list marks it read, and the centre reloads its counts.
        settle { rows(centre).map { it[1] } == listOf("", notices("event").size.toString()) }
        centre.finish()

        // Deleting the first row removes the newest system notice, and opening the list again
        // shows it stays removed.
        rowViews(list, R.id.pushListRecycler)[0].findViewById<View>(R.id.tv_delete).performClick()
        settle { titles(list) == sys.drop(1) }
        val again = open(0)
        settle { titles(again) == sys.drop(1) }
        rowViews(again, R.id.pushListRecycler)[0].findViewById<View>(R.id.tv_delete).performClick()
        // After the second delete the list's only row is the empty placeholder, which means two
        // system notices were expected.
        settle { rowViews(again, R.id.pushListRecycler).flatMap { it.texts() } == listOf("暂无数据") }

        // Position 1 opens the events list.
        val events = open(1)
        assertEquals("活动消息", events.text(R.id.title_bar_s_text))
        settle { titles(events) == notices("event").map { it.get("title").asString } }
    }

    /**
     * The position extra chooses the list: 0 for system messages, 1 for events.
     */
    private fun open(position: Int): PushListActivity =
        Robolectric.buildActivity(PushListActivity::class.java, Intent().putExtra("position", position)).setup().get()

    /**
     * Rows with no title view, such as the empty placeholder, are skipped.
     */
    private fun titles(list: Activity) = rowViews(list, R.id.pushListRecycler).mapNotNull { it.findViewById<TextView>(R.id.itemPushTitle)?.text?.toString() }

    /** Each message-centre row as title, unread count (blank when hidden), latest text, time. */
    private fun rows(centre: Activity) = rowViews(centre).map { row ->
        val count = row.findViewById<TextView>(R.id.itemNewsCount)
        // A hidden count becomes an empty string, so a hidden count and a blank one compare equal.
        listOf(row.text(R.id.itemNewsTitle), if (count.visibility == View.VISIBLE) count.text.toString() else "", row.text(R.id.itemNewsContent), row.text(R.id.itemNewsTime))
    }

    /**
     * Measures the RecyclerView at 1080 wide and at most 20000 tall, then lays it out. Until it is
     * laid out it can have no child views, so without this the list of rows could come back empty.
     */
    private fun rowViews(activity: Activity, id: Int = R.id.newsRecyclerView): List<View> {
        val recycler = activity.findViewById<RecyclerView>(id)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        recycler.layout(0, 0, 1080, recycler.measuredHeight)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    /**
     * These two overloads read a TextView's text by id from an Activity or from a row View.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
}
