/*
 * Checks that methods marked with CheckLogin start LoginActivity while logged out, including a
 * for-result start that carries the annotation's requestCode, and run normally once a user is
 * stored and the login state is rechecked. GatedActivity counts only the bodies that really ran,
 * so the test can show that neither gated call got through before login.
 */
package com.soltenia.topik

import android.app.Activity
import com.google.gson.Gson
import com.soltenia.topik.annotation.CheckLogin
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.bean.LoginBean
import com.soltenia.topik.view.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class GatedActivity : Activity() {
    /**
     * Counts method bodies that actually ran, so it must stay at zero while logged out.
     */
    var runs = 0

    @CheckLogin
    fun open() { runs++ }

    @CheckLogin(requestCode = 7)
    fun openForResult() { runs++ }
}

/** The woven CheckLoginAspect sends a logged-out user to LoginActivity instead of running the method. */
@RunWith(RobolectricTestRunner::class)
class CheckLoginTest {
    @Test
    fun gatedMethodsOpenLoginUntilLoggedIn() {
        TopikAndroid.logout()
        val activity = Robolectric.buildActivity(GatedActivity::class.java).setup().get()
        activity.open()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.openForResult()
        val forResult = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, forResult.intent.component!!.className)
        assertEquals(7, forResult.requestCode)
        assertEquals(0, activity.runs)
        // Cleared so the final null check sees only starts made after login.
        shadowOf(activity).clearNextStartedActivities()

        TopikAndroid.currentUserJson = Gson().toJson(LoginBean("Kim", "t"))
        TopikAndroid.checkLoginState()
        activity.open()
        assertEquals(1, activity.runs)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
