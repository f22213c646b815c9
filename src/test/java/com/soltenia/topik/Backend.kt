package com.soltenia.topik

import android.os.Looper
import com.google.gson.Gson
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.repository.LoginRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import standin.TopikServer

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
