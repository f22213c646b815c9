package com.soltenia.topik

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.view.activity.MainActivity
import com.soltenia.topik.view.activity.SplashActivity
import com.yy.mobile.rollingtextview.RollingTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Boots the app as Android does: MyApplication, the launcher SplashActivity, then MainActivity. */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    @Test
    fun splashOpensTheMainScreenWithTheHomeFeed() {
        Backend.server
        Backend.login("13900000001")
        TopikAndroid.first = "topik"
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val news = main.findViewById<RecyclerView>(R.id.homeRecycler)
        waitUntil { (news.adapter?.itemCount ?: 0) > 0 && main.findViewById<TextView>(R.id.homeTitle).text.isNotEmpty() }
        val days = main.findViewById<RollingTextView>(R.id.rollingTextView).getText()
        val lines = listOf(R.id.homeTitle, R.id.homeModelTv1, R.id.homeModelTv2, R.id.homeModelTv3, R.id.homeModelTv4)
            .map { main.findViewById<TextView>(it).text }
        println("Main screen: ${lines.joinToString(" | ")} | days left: $days | news: ${news.adapter!!.itemCount}")
        assertTrue(days.matches(Regex("\\d+")))
        assertTrue(lines.all { it.isNotEmpty() })
    }
}
