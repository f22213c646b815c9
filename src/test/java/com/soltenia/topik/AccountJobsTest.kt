package com.soltenia.topik

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.repository.MainRepository
import com.soltenia.topik.repository.PlayWordRepository
import com.soltenia.topik.repository.StudyBeanRepository
import com.soltenia.topik.repository.WordRepository
import com.soltenia.topik.view.activity.AboutUsActivity
import com.soltenia.topik.view.activity.FeedBackActivity
import com.soltenia.topik.view.activity.FunctionActivity
import com.soltenia.topik.view.activity.LoginActivity
import com.soltenia.topik.view.activity.MyCourseActivity
import com.soltenia.topik.view.activity.ReadyStudyActivity
import com.soltenia.topik.view.activity.SettingActivity
import com.soltenia.topik.view.activity.StudyBeanActivity
import com.soltenia.topik.view.activity.WebActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Jobs 35-38: settings, purchase records, feedback and about us. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : MineScreensTestBase() {

    @Test
    fun settingsSaveReminderAndWordCountBookAnExamClearCacheLogOutAndDeleteAccount() {
        user("13900000035")
        val set = open(SettingActivity::class.java)
        waitUntil { set.text(R.id.pushTime) == "20:00" && set.text(R.id.wordCountView) == "10" }
        click(set.v(R.id.pushTime))
        pickers().let { it[0].value = 7; it[1].value = 30 }
        press(DialogInterface.BUTTON_POSITIVE)
        click(set.v(R.id.setStudyCount))
        pickers()[0].value = 2
        press(DialogInterface.BUTTON_POSITIVE)
        val stopped = JPushInterface.isPushStopped(set)
        click(set.v(R.id.pushImg))
        assertEquals(!stopped, JPushInterface.isPushStopped(set))
        click(set.v(R.id.pushImg))

        click(set.v(R.id.cleanData))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("清理完成", set.text(R.id.cacheSize))

        click(set.v(R.id.setExamTime))
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.playExamOk) != null }
        val sheet = ShadowDialog.getLatestDialog()
        click(sheet.findViewById(R.id.playExamOk))
        assertEquals("请选择考试时间", toast())
        val exam = sheet.findViewById<RecyclerView>(R.id.playExamRecycler).row(1)
        val title = exam.findViewById<TextView>(R.id.playExamItemTitle).text.toString()
        click(exam.findViewById(R.id.playExamItemLayout))
        click(sheet.findViewById(R.id.playExamOk))
        waitUntil { set.text(R.id.examTitleView) == title }

        val again = open(SettingActivity::class.java)
        waitUntil { again.text(R.id.pushTime) == "07:30" && again.text(R.id.wordCountView) == "20" }
        println("Settings after reopening: reminder ${again.text(R.id.pushTime)}, ${again.text(R.id.wordCountView)} words a day; exam $title")
        click(again.v(R.id.loginOut))
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("", TopikAndroid.token)

        val token = user("13900000135")
        val last = open(SettingActivity::class.java)
        click(last.v(R.id.cancelView))
        press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { toast() == "注销成功" }
        assertEquals("", TopikAndroid.token)
        assertTrue(last.isFinishing)
        assertEquals(-1, runBlocking { MainRepository().userInfo(mapOf("api_access_token" to token)).res })
    }

    @Test
    fun purchaseRecordsShowProgressAndAFinishedBookAsksToRestart() {
        val token = user("13900000036")
        runBlocking {
            val t = mapOf("api_access_token" to token)
            assertEquals(1, WordRepository().buyBooks(t + ("book_id" to "1")).res)
            assertEquals(1, PlayWordRepository().wordFinish(t + ("ids" to "1,2,3,4,5,6")).res)
            assertTrue(Backend.server.markPaid(StudyBeanRepository().getPayOrderInfo(t + ("cashGoodsId" to "1")).data.prepayid))
            assertEquals(1, WordRepository().buyBooks(t + ("book_id" to "2")).res)
        }
        val course = open(MyCourseActivity::class.java)
        val list = course.v<RecyclerView>(R.id.studyRecycler)
        waitUntil { list.adapter?.itemCount == 2 }
        val progress = (0..1).map { list.row(it).findViewById<TextView>(R.id.itemStudySeekView).text.toString() }
        assertEquals(listOf("进度100%", "进度0%"), progress)

        click(list.row(1).findViewById(R.id.itemStudyLayout))
        assertEquals(2, shadowOf(app).nextStartedActivity.getIntExtra("bookId", 0))
        click(list.row(0).findViewById(R.id.itemStudyLayout))
        assertEquals("当前单词本学习已完成，是否重新学习？", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        press(DialogInterface.BUTTON_NEGATIVE)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val ready = shadowOf(app).nextStartedActivity
        assertEquals(ReadyStudyActivity::class.java.name, ready.component!!.className)
        assertEquals(1, ready.getIntExtra("bookId", 0))

        val again = open(MyCourseActivity::class.java).v<RecyclerView>(R.id.studyRecycler)
        waitUntil { again.adapter?.itemCount == 2 }
        println("Purchase records: $progress; after restarting book 1: ${again.row(0).findViewById<TextView>(R.id.itemStudySeekView).text}")
        assertEquals("进度0%", again.row(0).findViewById<TextView>(R.id.itemStudySeekView).text.toString())
    }

    @Test
    fun feedbackNeedsTextAndReachesTheStandIn() {
        user("13900000037")
        val feedback = open(FeedBackActivity::class.java)
        click(feedback.v(R.id.addFeedBack))
        assertEquals("请输入您的意见", toast())
        feedback.v<EditText>(R.id.feedBackEdt).setText("希望增加听力真题")
        click(feedback.v(R.id.addFeedBack))
        waitUntil { toast() == "提交成功" }
        assertEquals("", feedback.text(R.id.feedBackEdt))
        assertTrue(Backend.server.feedback.last().endsWith(": 希望增加听力真题"))
    }

    @Test
    fun aboutUsShowsVersionAndTheFunctionArticle() {
        loggedOut()
        val about = open(AboutUsActivity::class.java)
        assertEquals("1.1.8", about.text(R.id.aboutVersionNum))
        click(about.v(R.id.aboutVersion))
        assertEquals("当前是最新版本", toast())
        click(about.v(R.id.aboutLaw))
        val privacy = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name to "隐私政策", privacy.component!!.className to privacy.getStringExtra("title"))
        click(about.v(R.id.aboutFunction))
        val function = open(FunctionActivity::class.java, shadowOf(app).nextStartedActivity)
        waitUntil { function.text(R.id.functionTitle) == "功能介绍" }
        println("Function page: ${function.text(R.id.functionVersion)} | ${function.text(R.id.functionTitle)} | ${function.text(R.id.functionContent)}")
        assertEquals("Version 1.1.8", function.text(R.id.functionVersion))
        assertTrue(function.text(R.id.functionContent).startsWith("TOPIK助手提供词汇"))
    }

    @Test
    fun anExpiredSessionOnTheseScreens() {
        user("13900000038")
        TopikAndroid.token = "expired-token"
        val feedback = open(FeedBackActivity::class.java)
        feedback.v<EditText>(R.id.feedBackEdt).setText("还能提交吗")
        click(feedback.v(R.id.addFeedBack))
        waitUntil { toast() == "提交失败，请重试" }
        val wallet = open(StudyBeanActivity::class.java)
        waitUntil { wallet.v<View>(R.id.emptyStudyTextView).visibility == View.VISIBLE }
        open(MyCourseActivity::class.java)
        waitUntil { TopikAndroid.token == "" }
        assertEquals("登录已过期，请重新登录", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }
}
