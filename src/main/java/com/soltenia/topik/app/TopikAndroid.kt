/*
 * Holds the signed-in user's session and profile as properties persisted through PreferenceExt,
 * plus a main-thread Handler and the parsed login object. init must run after app is set. It
 * creates the Handler and restores currentUser from the stored JSON. logout clears the stored
 * session fields and the in-memory user.
 */
package com.soltenia.topik.app

import android.os.Handler
import android.os.Looper
import com.soltenia.topik.bean.LoginBean
import com.soltenia.topik.ext.PreferenceExt
import com.google.gson.Gson

object TopikAndroid {
    lateinit var uiHandler: Handler

    var isDebug = true
    var currentUser: LoginBean? = null

    /**
     * Every delegate gets AppContext and this object's class name, and its third argument has the
     * same type as the property.
     */
    var phone: String by PreferenceExt(AppContext, "", "", TopikAndroid::class.java.name)
    var token: String by PreferenceExt(AppContext, "", "", TopikAndroid::class.java.name)
    var tokenName: String by PreferenceExt(AppContext, "", "api_access_token", TopikAndroid::class.java.name)
    var currentUserJson: String by PreferenceExt(AppContext, "", "", TopikAndroid::class.java.name)
    var xuedou: Int by PreferenceExt(AppContext, "", 0, TopikAndroid::class.java.name)
    var userID: String by PreferenceExt(AppContext, "", "", TopikAndroid::class.java.name)
    var headPath: String by PreferenceExt(AppContext, "", "", TopikAndroid::class.java.name)
    var memberCount: String by PreferenceExt(AppContext, "", "0", TopikAndroid::class.java.name)
    var nikeName: String by PreferenceExt(AppContext, "", "点击登录", TopikAndroid::class.java.name)
    var first: String by PreferenceExt(AppContext, "", "", TopikAndroid::class.java.name)//是不是已经进入做题
    var studyName: String by PreferenceExt(AppContext, "", "", TopikAndroid::class.java.name)//key
    var studyContent: String by PreferenceExt(AppContext, "", "", TopikAndroid::class.java.name)//value
    var bookId: Int by PreferenceExt(AppContext, "", 0, TopikAndroid::class.java.name)
    var day: Int by PreferenceExt(AppContext, "", 0, TopikAndroid::class.java.name)
    var examTime: String by PreferenceExt(AppContext, "", "", TopikAndroid::class.java.name)
    var phoneInfo: String by PreferenceExt(AppContext, "", "", TopikAndroid::class.java.name)

    fun init() {
        uiHandler = Handler(Looper.getMainLooper())
        checkLoginState()
    }

    fun checkLoginState() {
        // When no JSON is stored, currentUser is left unchanged. Malformed JSON makes Gson throw.
        if (currentUserJson.isNotEmpty()) {
            currentUser = Gson().fromJson(currentUserJson, LoginBean::class.java)
        }
    }

    /**
     * Resets fields to the same values their delegates are built with, for example memberCount
     * back to "0". phone, xuedou and the study fields are left untouched.
     */
    fun logout() {
        currentUserJson = ""
        currentUser = null
        token = ""
        memberCount="0"
        headPath=""
        nikeName="点击登录"
        userID=""
    }


    val AppPackage: String
        get() = AppContext.packageName


}
