/*
 * Robolectric tests that drive the Mine tab of MainActivity, the profile editor, the study-bean
 * wallet, the VIP purchase, the share and support dialogs and the web article share sheet, all
 * against the backend behind Backend.server. Each test first logs a user in or out through the
 * base-class helpers. It seeds server state by calling the app's own repositories inside
 * runBlocking. Screens are opened through Robolectric controllers, which the base class records in
 * `built` and tears down after every test. The tests then click views, idle the main looper and
 * poll with waitUntil, because replies arrive asynchronously. A payment counts only after its
 * prepay id is marked paid on the server and a WeChat response is fed in through weChatAnswers.
 * TopikAndroid holds login state that every screen reads, so tests set it before opening anything.
 */
package com.soltenia.topik

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.cynonex.mengyuan.utils.EventManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.repository.MainRepository
import com.soltenia.topik.repository.PlayWordRepository
import com.soltenia.topik.repository.StudyBeanRepository
import com.soltenia.topik.repository.VipRepository
import com.soltenia.topik.repository.WordRepository
import com.soltenia.topik.view.activity.EdtDataActivity
import com.soltenia.topik.view.activity.EdtNameActivity
import com.soltenia.topik.view.activity.LoginActivity
import com.soltenia.topik.view.activity.MainActivity
import com.soltenia.topik.view.activity.MyVipActivity
import com.soltenia.topik.view.activity.StudyBeanActivity
import com.soltenia.topik.view.activity.WebActivity
import com.soltenia.topik.viewmodel.VipViewModel
import com.soltenia.topik.wxapi.WXEntryActivity
import com.soltenia.topik.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** Jobs 31-34 and 39-41: the Mine tab, profile editing, study-bean wallet, VIP, sharing and support. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest : MineScreensTestBase() {

    /**
     * Builds the Mine tab while logged out. It then logs in and seeds three finished words and a
     * paid VIP order, so the header can be checked once the profile reply comes back.
     */
    @Test
    fun mineHeaderShowsNameIdLearnedWordsAndVipFromTheStandIn() {
        loggedOut()
        val main = mine() // built logged out: no ID line
        // With no login there is no user ID, so the line under the name stays hidden.
        assertEquals(View.GONE, main.v<View>(R.id.memberCount).visibility)
        val token = user("13900000031")
        // These calls run under the new token: book 1 first, then word ids 1 to 3 as finished (the
        // "已学3个单词" count below), then a VIP order. markPaid must accept that order for the expiry
        // line to appear.
        runBlocking {
            val t = mapOf("api_access_token" to token)
            WordRepository().buyBooks(t + ("book_id" to "1"))
            PlayWordRepository().wordFinish(t + ("ids" to "1,2,3"))
            assertTrue(Backend.server.markPaid(VipRepository().payVip(t + ("goods_id" to "1")).data.prepayid))
        }
        // The login brings the singleTask MainActivity back, which asks shopUser/info for the profile.
        reopen(main)
        // The name, learned count and VIP expiry come from separate replies, so the test waits for
        // all three conditions rather than for any single one.
        waitUntil { TopikAndroid.userID != "" && main.text(R.id.memberCount).startsWith("已学") && main.text(R.id.mineVipContent).contains("有效期至") }
        println("Mine header: ${main.text(R.id.mine_username)} | ${main.text(R.id.memberCount)} | ${main.text(R.id.mineVipContent).trim()}")
        assertEquals("学员0031", main.text(R.id.mine_username))
        assertEquals("已学3个单词", main.text(R.id.memberCount))
        // The expiry is counted from the server clock, not the device clock. If that clock reads
        // day D, the label must be a newline followed by D plus 30 days.
        assertEquals("\n有效期至：${LocalDate.now(Backend.server.clock).plusDays(30)}", main.text(R.id.mineVipContent))
        // A member no longer sees the open-VIP button.
        assertEquals(View.GONE, main.v<View>(R.id.mineOpenVip).visibility)
        // The ID came after the page was built: it shows once the page is back on screen.
        val tabs = main.v<BottomNavigationView>(R.id.bottomNavigationView)
        // Going to Home and back re-shows the Mine page. Selecting Mine alone would not change the
        // selection and would not refresh the page.
        tabs.selectedItemId = R.id.item_navigation_home
        tabs.selectedItemId = R.id.item_navigation_mine
        assertEquals(View.VISIBLE, main.v<View>(R.id.memberCount).visibility)
        assertEquals("ID：${TopikAndroid.userID}", main.text(R.id.memberCount))
    }

    /**
     * Edits every profile field through its own dialog or screen, then reopens the editor to check
     * that the server now returns every change.
     */
    @Test
    fun editProfileSendsEachFieldToUpdateInfoAndShowsIt() {
        val token = user("13900000032")
        // The permissions are granted before the screen opens, because the avatar step below
        // starts a camera capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val edt = open(EdtDataActivity::class.java)
        // The current name comes from the server profile, so the test waits for it before editing.
        waitUntil { edt.text(R.id.setNameView) == "学员0032" }

        // An empty submit only raises a toast. The same name screen then takes the real name and
        // is finished in the next three lines.
        val name = editInNameScreen(edt, R.id.setNameView, "")
        assertEquals("请输入内容", toast())
        name.v<EditText>(R.id.edtName).setText("小韩")
        click(name.v(R.id.edtTextView))
        finishNameScreen(edt, name)
        // The school goes through the same name screen in one pass, with its text set before the
        // submit.
        finishNameScreen(edt, editInNameScreen(edt, R.id.schoolView, "首尔大学"))
        assertEquals("小韩", edt.text(R.id.setNameView))
        // The nickname is also stored in the TopikAndroid globals, which other screens read.
        assertEquals("小韩", TopikAndroid.nikeName)

        click(edt.v(R.id.sexView))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sex_girl))
        click(edt.v(R.id.edtXueli))
        // The first wheel is set to index 4. The assertion below expects the field to show "本科"
        // for it.
        pickers()[0].value = 4
        press(DialogInterface.BUTTON_POSITIVE)
        click(edt.v(R.id.birthView))
        // The wheels are year, month and day. The values 1995, 6 and 15 must appear zero-padded as
        // "1995-06-15".
        pickers().let { it[0].value = 1995; it[1].value = 6; it[2].value = 15 }
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("美女", "本科", "1995-06-15"), listOf(R.id.sexView, R.id.edtXueli, R.id.birthView).map { edt.text(it) })

        click(edt.v(R.id.edtHeadImg))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_camera))
        val camera = shadowOf(edt).nextStartedActivityForResult
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // Returns the capture result with a 64x48 bitmap under the "data" extra, which is where
        // camera thumbnail results carry the image.
        shadowOf(edt).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)))
        idle()
        // Before the upload settles, headPath points at the local crop file.
        assertTrue(TopikAndroid.headPath.contains("picture_crop_"))

        // The changes were sent fire-and-forget; once the stand-in holds the avatar, a fresh screen shows them all.
        waitUntil { runBlocking { MainRepository().userInfo(mapOf("api_access_token" to token)).data.avatar.isNotEmpty() } }
        val again = open(EdtDataActivity::class.java)
        waitUntil { again.text(R.id.setNameView) == "小韩" }
        val shown = listOf(R.id.setNameView, R.id.schoolView, R.id.sexView, R.id.edtXueli, R.id.birthView).map { again.text(it) }
        println("Edit profile after reopening: $shown | avatar ${TopikAndroid.headPath}")
        assertEquals(listOf("小韩", "首尔大学", "美女", "本科", "1995-06-15"), shown)
        assertTrue(TopikAndroid.headPath.matches(Regex("https://127\\.0\\.0\\.1:\\d+/files/avatar_\\d+\\.jpg")))
    }

    /**
     * Eleven paid top-ups of goods 1 give a balance of 660 (11 × 60) and eleven log rows. That is
     * one more row than the first page of 10, so paging, a paid top-up and pull-to-refresh can
     * each be checked.
     */
    @Test
    fun walletShowsBalanceAndPagesTheCashLog() {
        val token = user("13900000033")
        repeat(11) {
            val order = runBlocking { StudyBeanRepository().getPayOrderInfo(mapOf("api_access_token" to token, "cashGoodsId" to "1")).data.prepayid }
            assertTrue(Backend.server.markPaid(order))
        }
        // The screen is only created here, so the top-up sheet can be opened before start and
        // resume send the pay/allGoods request.
        val screen = Robolectric.buildActivity(StudyBeanActivity::class.java).also { built.add(it) }.create()
        val bean = screen.get()
        // The top-up sheet, opened before pay/allGoods has answered, shows the tiles once it does.
        assertTrue(bean.v<View>(R.id.payMoneyBean).performClick())
        screen.start().resume().visible()
        val tiles = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.payRecycler)
        // The top-up sheet lists three goods.
        waitUntil { tiles.adapter!!.itemCount == 3 }
        val list = bean.v<RecyclerView>(R.id.beanRecycler)
        // The first page holds 10 of the 11 rows. Each row is a 60-bean top-up, and row 0 is
        // checked as "充值60学豆" with "+60".
        waitUntil { bean.text(R.id.xdNumber) == "660" && list.adapter!!.itemCount == 10 }
        val first = list.row(0)
        assertEquals(listOf("充值60学豆", "+60"), listOf(R.id.itemCashLogTitle, R.id.itemCashLogPrice).map { first.findViewById<TextView>(it).text.toString() })
        val more = bean.v<SmartRefreshLayout>(R.id.beanSmartRv)
        // Load-more fetches the next page and appends its single row.
        bean.onLoadMore(more)
        waitUntil { list.adapter!!.itemCount == 11 }
        EventManager.post(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK }) // a paid top-up: page 1 again, in place of the rows
        waitUntil { bean.page == 1 && list.adapter!!.itemCount == 10 }
        bean.onLoadMore(more)
        waitUntil { list.adapter!!.itemCount == 11 }
        // Pull-to-refresh also returns to page 1 and replaces the list, dropping the appended row.
        bean.onRefresh(more)
        waitUntil { bean.page == 1 && list.adapter!!.itemCount == 10 }
        println("Wallet: balance ${bean.text(R.id.xdNumber)}, first row ${first.findViewById<TextView>(R.id.itemCashLogTitle).text}, 11 rows over two pages")
    }

    /**
     * Opens the VIP screen for a non-member. It checks that buying needs a plan, and that
     * cancelled or failed WeChat answers leave the server's isVip at 0. Only a server-paid order
     * then turns VIP on and closes the screen.
     */
    @Test
    fun vipNeedsAPlanAndTurnsOnOnlyForAPaidOrder() {
        val token = user("13900000034")
        // The phone shown on the VIP screen is this global, masked to its first three and last
        // four digits.
        TopikAndroid.phone = "13900000034"
        // With isVip 0 the screen opens in the not-yet-member state ("未开通").
        val vip = open(MyVipActivity::class.java, Intent(app, MyVipActivity::class.java).putExtra("isVip", 0))
        val plans = vip.v<RecyclerView>(R.id.vipRecycler)
        waitUntil { plans.adapter!!.itemCount == 2 }
        assertEquals(listOf("未开通", "139****0034"), listOf(vip.text(R.id.vipState), vip.text(R.id.vipPhone)))
        assertEquals("月度会员", plans.row(0).findViewById<TextView>(R.id.itemVipTitle).text.toString())

        click(vip.v(R.id.buyVip))
        // Buying with no plan selected only toasts and creates no order.
        assertEquals("请选择", toast())
        click(plans.row(0).findViewById(R.id.itemVipLayout))
        click(vip.v(R.id.buyVip))
        // ViewModelProvider on the activity returns the same VipViewModel instance the screen
        // uses, so the test sees its order LiveData.
        val model = ViewModelProvider(vip)[VipViewModel::class.java]
        waitUntil { model.vipOrderInfo.value != null }
        val order = model.vipOrderInfo.value!!
        // The "Sign=WXPay" package value goes into the WeChat pay request.
        assertEquals("Sign=WXPay", order.packages)

        weChatAnswers(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("您已取消支付", toast())
        weChatAnswers(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_COMM })
        assertEquals("支付失败", toast())
        // After both unsuccessful answers the server still reports the user as not a member.
        assertEquals(0, runBlocking { VipRepository().getVipState(token).data.isVip })

        // The order is marked paid on the server before the success answer is fed in, so the
        // status check after that answer reads isVip 1.
        assertTrue(Backend.server.markPaid(order.prepayid))
        weChatAnswers(WXPayEntryActivity::class.java, paid(order.prepayid))
        val done = ShadowDialog.getLatestDialog()
        assertEquals("恭喜您！会员开通成功~", done.findViewById<TextView>(android.R.id.message).text.toString())
        waitUntil { model.vipState.value?.isVip == 1 }
        // The dialog's positive button finishes the VIP screen.
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(vip.isFinishing)
        println("VIP: order ${order.prepayid} paid by markPaid, vip/status isVip=1 until ${model.vipState.value!!.expire_at}")
    }

    /**
     * With WeChat not available, sharing to friends closes the sheet and starts nothing. A
     * logged-out tap on the study-bean entry goes to LoginActivity instead.
     */
    @Test
    fun shareTheAppDoesNothingWithoutWeChatAndOtherEntriesNeedLogin() {
        loggedOut()
        val main = mine()
        click(main.v(R.id.mine_question_text))
        val sheet = ShadowDialog.getLatestDialog()
        // The app share sheet hides the QQ option.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.shareQQ).visibility)
        // Clears earlier activity starts, so the null check below sees only what the share click
        // started.
        drainStarted()
        click(sheet.findViewById(R.id.shareFriend))
        assertFalse(sheet.isShowing)
        assertNull(shadowOf(app).nextStartedActivity)
        // Checks that the study-bean entry needs a login.
        click(main.v(R.id.mineXueDou))
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun supportDialogCopiesTheWeChatId() {
        loggedOut()
        val main = mine()
        click(main.v(R.id.mineOnLine))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_online_copy))
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("helpdesk-01", clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", toast())
    }

    /**
     * A page opened with no content or image has no share button. An article with both has one; QQ
     * sharing there reports failure, and a cancelled WeChat Moments share reports a cancellation
     * toast.
     */
    @Test
    fun webArticleShareSheetReportsQqFailureAndWeChatResults() {
        user("13900000041")
        val url = Backend.server.url
        // The title is set but the content and image are empty, so the share button stays hidden.
        val plain = open(WebActivity::class.java, web("用户协议", "", "", "${url}files/news1.html"))
        assertEquals(View.GONE, plain.v<View>(R.id.title_share).visibility)
        // The title is empty but the content and cover image are set, which is the article case
        // that shows the share button.
        val article = open(WebActivity::class.java, web("", "第105届TOPIK考试报名通知", "${url}files/cover.png", "${url}files/news1.html"))
        val share = article.v<View>(R.id.title_share)
        assertEquals(View.VISIBLE, share.visibility)
        click(share)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.shareQQ))
        assertEquals("分享失败", toast())
        click(share)
        val sheet = ShadowDialog.getLatestDialog()
        click(sheet.findViewById(R.id.shareCircle))
        assertFalse(sheet.isShowing)
        // The share result reaches the app through WXEntryActivity, not through the pay entry.
        weChatAnswers(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("取消分享", toast())
    }

    /**
     * Builds the WebActivity intent with the four extras the screen reads.
     */
    private fun web(title: String, content: String, img: String, url: String) =
        Intent(app, WebActivity::class.java).putExtra("title", title).putExtra("content", content).putExtra("img", img).putExtra("url", url)

    /** Opens EdtNameActivity from the given row of EdtDataActivity and types the text into it. */
    private fun editInNameScreen(edt: EdtDataActivity, row: Int, text: String): EdtNameActivity {
        click(edt.v(row))
        val request = shadowOf(edt).nextStartedActivityForResult
        val name = open(EdtNameActivity::class.java, request.intent)
        name.v<EditText>(R.id.edtName).setText(text)
        click(name.v(R.id.edtTextView))
        return name
    }

    /**
     * Passes the name screen's result code and intent back to the editor. receiveResult matches
     * the pending request by intent filter (component, not extras), so a fresh intent for
     * EdtNameActivity finds it. Idling then runs whatever the result handler posted.
     */
    private fun finishNameScreen(edt: EdtDataActivity, name: EdtNameActivity) {
        assertTrue(name.isFinishing)
        shadowOf(edt).receiveResult(Intent(app, EdtNameActivity::class.java), shadowOf(name).resultCode, shadowOf(name).resultIntent)
        idle()
    }

    /**
     * Each nextStartedActivity call removes one recorded start, so the loop ends once the queue is
     * empty.
     */
    private fun drainStarted() {
        while (shadowOf(app).nextStartedActivity != null) Unit
    }
}


/** Screen helpers shared by ProfileJobsTest and AccountJobsTest. */
abstract class MineScreensTestBase {
    /**
     * The Robolectric application for the current test.
     */
    protected val app get() = RuntimeEnvironment.getApplication()
    protected val built = ArrayList<ActivityController<*>>()

    /**
     * Tears down in reverse order, so a screen goes before the ones opened ahead of it.
     * Controllers whose activity is already destroyed are skipped.
     */
    @After
    fun destroyScreens() = built.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }

    /**
     * Reads Backend.server, sets TopikAndroid.first, then logs the phone in and returns its access
     * token.
     */
    protected fun user(phone: String): String {
        Backend.server
        TopikAndroid.first = "topik"
        return Backend.login(phone)
    }

    /**
     * Does the same setup as user(), but leaves the app logged out.
     */
    protected fun loggedOut() {
        Backend.server
        TopikAndroid.first = "topik"
        TopikAndroid.logout()
    }

    /**
     * Runs the full setup (create, start, post-create, resume, visible), then idles the main
     * looper so work posted during setup has run before the test goes on.
     */
    protected fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).also { built.add(it) }.setup().get().also { idle() }

    /** MainActivity on the Mine tab. Its first frame is laid out before any reply is handled, as on a device, so the pager's fragments are there for the events. */
    protected fun mine(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).also { built.add(it) }.create().start().postCreate(null).resume()
        val main = controller.get()
        // The decor view is measured and laid out at exactly 1080x1920 before the tab switch and
        // before visible(), so the pager's fragments exist when replies arrive.
        main.window.decorView.let {
            it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            it.layout(0, 0, 1080, 1920)
        }
        // The Mine tab is selected before the window becomes visible.
        main.v<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.item_navigation_mine
        controller.visible()
        return main
    }

    /**
     * Sends a new intent to the controller that built this activity, the way a singleTask relaunch
     * reaches an existing instance. It then idles so the reload that follows runs.
     */
    protected fun reopen(screen: Activity) {
        built.first { it.get() === screen }.newIntent(Intent(app, screen.javaClass))
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun <T : View> Activity.v(id: Int): T = findViewById(id)

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /**
     * Fails the test if no click listener handled the click, then idles the looper so the effects
     * of the click have run.
     */
    fun click(view: View) {
        assertTrue(view.performClick())
        idle()
    }

    /**
     * Lists the view and all its descendants depth-first, with each parent before its children.
     */
    fun allViews(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

    /** The wheels of the latest picker dialog (stubs/pickerview), in order. */
    fun pickers(): List<NumberPicker> = allViews(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<NumberPicker>()

    /** Presses a button of the latest AlertDialog, framework or AppCompat. */
    fun press(which: Int) {
        // Handles both the framework and the AppCompat AlertDialog. Any other latest dialog fails
        // the test.
        val button = when (val d: Dialog = ShadowDialog.getLatestDialog()) {
            is android.app.AlertDialog -> d.getButton(which)
            is androidx.appcompat.app.AlertDialog -> d.getButton(which)
            else -> error("not an alert dialog: $d")
        }
        click(button)
    }

    /**
     * Lays the list out 6000 px tall, so rows far down are bound. The `!!` fails if the position
     * still has no view holder.
     */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }
}
