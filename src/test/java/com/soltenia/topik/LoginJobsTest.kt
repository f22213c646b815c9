/*
 * Drives LoginActivity under Robolectric against the test backend and checks each login path by
 * clicking views, then reading the latest toast, the session stored in TopikAndroid and the
 * activities started. Every test begins with login(), which reads Backend.server, clears any
 * session with TopikAndroid.logout() and builds a fresh, resumed activity, so no test relies on
 * state left by another. The SMS test reads the code the server recorded for the phone, so it can
 * try a wrong code and then the right one without a fixed value.
 */
package com.soltenia.topik

import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.view.activity.LoginActivity
import com.soltenia.topik.view.activity.MainActivity
import com.soltenia.topik.view.activity.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Login jobs (jobs.md §2 B): phone + SMS code, one-click login, agreement and privacy links. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * setup() runs create, start and resume, so the returned activity is visible and ready for
     * clicks. Logging out first means no token from an earlier test is present.
     */
    private fun login(): LoginActivity {
        // Evaluated only for the side effect of its initialisation; the value is discarded.
        Backend.server
        TopikAndroid.logout()
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /**
     * Clicks the view and returns the latest toast text, or null if no toast has been shown. If
     * this click shows no toast, the result is still an earlier toast, so a caller that compares
     * it must expect a new message.
     */
    private fun LoginActivity.tap(id: Int): String? {
        findViewById<TextView>(id).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun phoneAndSmsCodeLogin() {
        val login = login()
        val phone = login.findViewById<EditText>(R.id.edtPhone)
        val code = login.findViewById<EditText>(R.id.edtCode)
        // These asserts fix the order of checks: login tests the agreement box before the phone,
        // while sending a code tests only the phone.
        assertEquals("请阅读并勾选相关协议", login.tap(R.id.loginView))
        assertEquals("请输入手机号", login.tap(R.id.sendCode))
        login.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        assertEquals("请输入手机号", login.tap(R.id.loginView))
        phone.setText("13900000061")
        assertEquals("请输入验证码", login.tap(R.id.loginView))

        login.tap(R.id.sendCode)
        val send = login.findViewById<TextView>(R.id.sendCode)
        // Both parts must hold before the disabled state is checked: the server has recorded a
        // code for this phone, and the button text ends in " s".
        waitUntil { Backend.server.lastCode("13900000061") != null && send.text.endsWith(" s") }
        assertFalse(send.isEnabled)
        code.setText("000000")
        login.tap(R.id.loginView)
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A rejected code leaves the stored token empty.
        assertEquals("", TopikAndroid.token)

        // Uses whatever code the server stored for this phone.
        code.setText(Backend.server.lastCode("13900000061"))
        login.tap(R.id.loginView)
        waitUntil { ShadowToast.getTextOfLatestToast() == "登录成功" }
        assertTrue(TopikAndroid.token.isNotEmpty())
        // The nickname is expected as a prefix plus the last four digits of the phone, so
        // 13900000061 gives 0061.
        assertEquals("学员0061", TopikAndroid.nikeName)
        assertEquals(TopikAndroid.token, TopikAndroid.currentUser?.token) // what @CheckLogin asks
        // On success the activity starts MainActivity and finishes itself.
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun oneClickLoginIsUnsupportedAndThePhoneFormStaysUsable() {
        val login = login()
        // The toast is already there right after setup, so the one-click attempt runs during
        // start-up without any tap.
        assertEquals("当前网络环境不支持本机手机号一键登录", ShadowToast.getTextOfLatestToast())
        // An alpha of 1 shows the window is fully opaque after the failed one-click attempt.
        assertEquals(1f, login.window.attributes.alpha)
        assertTrue(login.findViewById<TextView>(R.id.sendCode).isEnabled)
        login.findViewById<EditText>(R.id.edtPhone).setText("13900000062")
        login.tap(R.id.sendCode)
        waitUntil { Backend.server.lastCode("13900000062") != null }
    }

    @Test
    fun agreementAndPrivacyLinksOpenTheWebPage() {
        val login = login()
        val view = login.findViewById<TextView>(R.id.agreeView)
        val text = view.text as Spanned
        // Clicks each span in turn and pairs its visible text with the intent it started.
        // nextStartedActivity consumes that intent, so each click's intent must be read before the
        // next click.
        val opened = text.getSpans(0, text.length, ClickableSpan::class.java).map { span ->
            span.onClick(view)
            text.substring(text.getSpanStart(span), text.getSpanEnd(span)) to shadowOf(login).nextStartedActivity
        }
        assertEquals(listOf("《隐私政策》", "《用户协议》"), opened.map { it.first })
        assertTrue(opened.all { it.second.component!!.className == WebActivity::class.java.name })
        assertEquals(listOf("隐私政策", "用户协议"), opened.map { it.second.getStringExtra("title") })
        val url = opened[1].second.getStringExtra("url")!!
        // The privacy link is expected to end in id 6 and the agreement link in id 5.
        assertTrue(opened[0].second.getStringExtra("url")!!.endsWith("/index/h5/id/6") && url.endsWith("/index/h5/id/5"))

        // Builds WebActivity from the agreement intent to check that the title extra reaches the
        // title bar and that the URL is loaded.
        val web = Robolectric.buildActivity(WebActivity::class.java, opened[1].second).setup().get()
        assertEquals("用户协议", web.findViewById<TextView>(R.id.title_bar_s_text).text.toString())
        // The WebView is expected two levels down: the first child of mWebView is a FrameLayout,
        // and that layout's first child is the WebView.
        val page = (web.findViewById<LinearLayout>(R.id.mWebView).getChildAt(0) as android.widget.FrameLayout).getChildAt(0) as WebView
        assertEquals(url, shadowOf(page).lastLoadedUrl)
    }
}
