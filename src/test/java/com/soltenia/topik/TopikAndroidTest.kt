package com.soltenia.topik

import com.google.gson.Gson
import com.soltenia.topik.app.MyApplication
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.bean.LoginBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TopikAndroidTest {
    @Test
    fun preferencesKeepTheLoginAndLogoutClearsIt() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        TopikAndroid.token = "t-1"
        TopikAndroid.xuedou = 30
        TopikAndroid.currentUserJson = Gson().toJson(LoginBean("Kim", "t-1"))
        TopikAndroid.currentUser = null
        assertEquals("t-1", TopikAndroid.token)
        assertEquals(30, TopikAndroid.xuedou)

        TopikAndroid.checkLoginState()
        assertEquals(LoginBean("Kim", "t-1"), TopikAndroid.currentUser)

        TopikAndroid.logout()
        assertNull(TopikAndroid.currentUser)
        assertEquals("", TopikAndroid.token)
        assertEquals("点击登录", TopikAndroid.nikeName)
        assertEquals(30, TopikAndroid.xuedou)
        TopikAndroid.checkLoginState()
        assertNull(TopikAndroid.currentUser)
    }
}
