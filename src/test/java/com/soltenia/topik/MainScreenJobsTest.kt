/*
 * Opens MainActivity under Robolectric in different session and first-launch states, then checks
 * the terms dialog, session refresh, update download, exam sitting sheet, unread badge and
 * back-to-exit. main() sets the session, either logged out or logged in through Backend.login, and
 * sets the TopikAndroid.first flag before the activity is built. Every controller it builds is
 * kept in built, so the @After method can tear down any activity still alive. shown() finds the
 * latest showing dialog that contains a given view id. idle() runs queued main-looper work before
 * checks that depend on posted tasks.
 */
package com.soltenia.topik

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.view.activity.LoginActivity
import com.soltenia.topik.view.activity.MainActivity
import com.soltenia.topik.view.activity.WebActivity
import com.soltenia.topik.viewmodel.MainViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.TopikServer
import java.io.File

/** Start-up and main-screen jobs (jobs.md §2 A): terms, session refresh, update, exam sitting, badge, exit. */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {
    /**
     * Holds every MainActivity controller created in a test, so destroy() can end them even when
     * the test fails partway.
     */
    private val built = ArrayList<ActivityController<MainActivity>>()

    /**
     * Only activities not yet destroyed are driven through pause, stop and destroy.
     */
    @After
    fun destroy() = built.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }

    /** Logs in [phone] (a fresh user) or logs out, then opens MainActivity as the app does. */
    private fun main(phone: String?, first: String = "topik"): MainActivity {
        Backend.server
        if (phone == null) TopikAndroid.logout() else Backend.login(phone)
        // An empty value gets the first-launch terms dialog; "topik" is the value stored after
        // agreeing.
        TopikAndroid.first = first
        return Robolectric.buildActivity(MainActivity::class.java).also { built.add(it) }.setup().get()
    }

    /**
     * Searches from the end, so the most recent matching dialog wins. Returns null when no showing
     * dialog has that view.
     */
    private fun shown(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    /**
     * Runs every task queued on the main looper right now, such as work posted by clicks or
     * callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun firstLaunchAsksForTheTermsOnce() {
        var main = main(null, first = "")
        val tips = shown(R.id.dialog_tips_agree)!!
        val text = tips.findViewById<TextView>(R.id.dialog_tips_content).text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        // In this dialog the agreement link comes first, the reverse of the span order on the
        // login screen.
        assertEquals(listOf("《用户协议》", "《隐私政策》"), links.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        links[1].onClick(tips.findViewById(R.id.dialog_tips_content))
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("隐私政策", web.getStringExtra("title"))
        assertTrue(web.getStringExtra("url")!!.endsWith("/index/h5/id/6"))

        // Agreeing dismisses the dialog and stores "topik" in first, so a second MainActivity
        // shows no terms dialog.
        tips.findViewById<View>(R.id.dialog_tips_agree).performClick()
        assertFalse(tips.isShowing)
        assertEquals("topik", TopikAndroid.first)
        Robolectric.buildActivity(MainActivity::class.java).also { built.add(it) }.setup()
        assertNull(shown(R.id.dialog_tips_agree))

        // Resets first to empty to bring the dialog back, then checks that cancelling closes the
        // app and stores no agreement.
        main = main(null, first = "")
        shown(R.id.dialog_tips_cancel)!!.findViewById<View>(R.id.dialog_tips_cancel).performClick()
        assertTrue(main.isFinishing)
        assertEquals("", TopikAndroid.first)
    }

    @Test
    fun storedTokenRefreshesTheSessionAndAMadeUpOneExpires() {
        // Clears the fields the refresh should fill, so the later asserts prove they came from
        // this start-up.
        TopikAndroid.phone = ""
        TopikAndroid.phoneInfo = ""
        TopikAndroid.day = 0
        main("13900000051")
        // The refresh counts as done once the phone is stored and the vip dialog appears.
        waitUntil { TopikAndroid.phone == "13900000051" && shown(R.id.dialog_vip_go) != null }
        assertEquals("学员0051", TopikAndroid.nikeName)
        assertEquals(0, TopikAndroid.xuedou)
        // phoneInfo is expected as brand, model and release joined by commas.
        assertEquals("${Build.BRAND},${Build.MODEL},${Build.VERSION.RELEASE}", TopikAndroid.phoneInfo)

        Backend.server
        // The server never issued this token. Setting first to "topik" skips the terms dialog, so
        // start-up goes straight to a refresh that must fail.
        TopikAndroid.token = "made-up-token"
        TopikAndroid.first = "topik"
        val main = Robolectric.buildActivity(MainActivity::class.java).also { built.add(it) }.setup().get()
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog && ShadowDialog.getLatestDialog().isShowing }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("登录已过期，请重新登录", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Expiry clears the stored token as well as showing the dialog.
        assertEquals("", TopikAndroid.token)
        val button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("去登录", button.text.toString())
        // idle() lets any work posted by the click run before the started activity is read.
        button.performClick()
        idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aNewerVersionOffersTheDownload() {
        val first = main(null)
        // The provider is keyed by the activity, so this returns the same ViewModel the activity
        // uses.
        val vm = ViewModelProvider(first).get(MainViewModel::class.java)
        waitUntil { vm.versionBean.value != null }
        idle()
        // With code 118, no update dialog is shown.
        assertEquals("118", vm.versionBean.value!!.code)
        assertNull(shown(R.id.up_version_down))

        // The stand-in's catalogue publishes a newer build (its data, as an operator would change it).
        val field = TopikServer::class.java.getDeclaredField("data").apply { isAccessible = true }
        // The JsonObject is changed in place, so the next request sees code 119 without restarting
        // the server.
        val version = (field.get(Backend.server) as JsonObject).getAsJsonObject("version")
        version.addProperty("code", "119")
        // The finally block restores code 118 whether or not the asserts pass, so later tests see
        // no update.
        try {
            val main = main(null)
            waitUntil { shown(R.id.up_version_down) != null }
            val dialog = shown(R.id.up_version_down)!!
            assertEquals(version.get("welcome").asString, dialog.findViewById<TextView>(R.id.up_version_info).text.toString())
            // Storage permissions are granted before the download click, because the APK is then
            // expected under external storage.
            shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            dialog.findViewById<View>(R.id.up_version_down).performClick()
            idle()
            assertEquals("正在下载", ShadowToast.getTextOfLatestToast())
            waitUntil { shadowOf(main).peekNextStartedActivity() != null }
            val install = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // The install intent points at the app's FileProvider authority rather than a plain
            // file path.
            assertEquals("com.soltenia.topik.FileProvider", install.data!!.authority)
            val apk = File(android.os.Environment.getExternalStorageDirectory(), "com.soltenia.topik/apk/Topik.apk")
            // A non-empty APK at this path shows the download finished.
            assertTrue(apk.length() > 0)
        } finally {
            version.addProperty("code", "118")
        }
    }

    @Test
    fun examSittingIsPickedFromTheSheet() {
        val main = main("13900000052")
        // For a freshly logged-in user, start-up shows the exam sitting sheet.
        waitUntil { shown(R.id.playExamOk) != null }
        val sheet = shown(R.id.playExamOk) as BottomSheetDialog
        // Confirming with no sitting chosen only shows a toast and keeps the sheet open.
        sheet.findViewById<View>(R.id.playExamOk)!!.performClick()
        assertEquals("请选择考试时间", ShadowToast.getTextOfLatestToast())

        val grid = sheet.findViewById<RecyclerView>(R.id.playExamRecycler)!!
        // Waiting for the holder at position 1 ensures the grid has bound that item before it is
        // chosen.
        waitUntil { grid.findViewHolderForAdapterPosition(1) != null }
        val item = grid.findViewHolderForAdapterPosition(1)!!.itemView
        val title = item.findViewById<TextView>(R.id.playExamItemTitle).text.toString()
        item.findViewById<View>(R.id.playExamItemLayout).performClick()
        sheet.findViewById<View>(R.id.playExamOk)!!.performClick()
        waitUntil { !sheet.isShowing }

        // Booked: Home shows that sitting and asks no more.
        waitUntil { main.findViewById<TextView>(R.id.homeTitle).text.toString() == title }
        // Flushes pending work after the title matches, so a sheet shown again would be seen by
        // shown().
        idle()
        assertNull(shown(R.id.playExamOk))
    }

    @Test
    fun unreadBadgeAndDoubleBackToExit() {
        val main = main("13900000053")
        val badge = main.findViewById<TextView>(R.id.mainNumber)
        waitUntil { badge.visibility == View.VISIBLE }
        // This fresh user is expected to have 4 unread messages.
        assertEquals("4", badge.text.toString())

        // The first back press only warns; the second finishes the activity.
        main.onBackPressed()
        assertEquals("请再按一次退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
