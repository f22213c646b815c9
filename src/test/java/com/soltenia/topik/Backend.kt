package com.soltenia.topik

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.repository.LoginRepository
import com.soltenia.topik.repository.WordRepository
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import com.tencent.mm.opensdk.channel.a.a as WxChecksum
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.TopikServer
import java.time.Duration

/** The stand-in backend, started once and named to the app through the topik.base_url setting. */
object Backend {
    val server: TopikServer by lazy { TopikServer().also { System.setProperty("topik.base_url", it.start()) } }

    /** Logs in with an SMS code through the app's LoginRepository and stores the session as LoginActivity does. */
    fun login(phone: String): String = runBlocking {
        val repository = LoginRepository()
        repository.sendPhoneCode(phone)
        val bean = repository.loginByPhoneCode(phone, server.lastCode(phone)!!).data
        TopikAndroid.token = bean.token
        TopikAndroid.currentUserJson = Gson().toJson(bean)
        TopikAndroid.checkLoginState()
        bean.token
    }
}

/** Runs the main looper until the condition holds, while the stand-in answers on its own threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Like waitUntil, but lets the main looper's clock run on too (delayed posts, animations). */
fun settle(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** Every text a view shows, depth first. */
fun View.texts(): List<String> =
    if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else listOfNotNull((this as? TextView)?.text?.toString())

/** Logs in a new account; the app keeps the last balance it was told, so it starts from 0. */
fun newUser(phone: String) {
    Backend.server
    Backend.login(phone)
    TopikAndroid.xuedou = 0
}

/** Buys 60 beans through the stand-in's order and the payment service's markPaid, then refreshes the balance as the app does; returns the order. */
fun topUp(): String = runBlocking {
    val token = mapOf("api_access_token" to TopikAndroid.token)
    val order = WordRepository().getPayOrderInfo(token + ("cashGoodsId" to "1")).data
    assertTrue(Backend.server.markPaid(order.prepayid))
    TopikAndroid.xuedou = WordRepository().userInfo(token).data.cash.replace(".00", "").toInt()
    order.prepayid
}

/** WeChat's answer: it opens the app's wxapi screen with the response, as the WeChat client does. */
fun weChatAnswers(screen: Class<out Activity>, resp: BaseResp) {
    val content = "weixin://sendresp?appid=wx0000standin000"
    val intent = Intent(RuntimeEnvironment.getApplication(), screen).putExtras(Bundle().also { resp.toBundle(it) })
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", 0)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", WxChecksum.a(content, 0, "com.tencent.mm"))
    val entry = Robolectric.buildActivity(screen, intent).setup()
    assertTrue(entry.get().isFinishing)
    entry.destroy()
}

/** A paid order's answer from WeChat, which names the order's prepay id. */
fun paid(prepayId: String) = PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK; this.prepayId = prepayId }
