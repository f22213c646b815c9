/*
 * Keeps the running Application in a top-level property for global access. At startup it sets up
 * the app's singleton state and the push, verification, HMS and analytics SDKs.
 */
package com.soltenia.topik.app

import android.app.Application
import android.content.pm.PackageManager
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jpush.android.api.JPushInterface
import com.soltenia.topik.ext.logInfo
import com.huawei.hms.aaid.HmsInstanceId
import com.umeng.commonsdk.UMConfigure

lateinit var app: Application

/**
 * Reads the UMENG_CHANNEL manifest meta-data and returns an empty string if the package name is
 * not found.
 */
fun getChannel(): String? {
    try {
        val packageManager = app.packageManager
        val applicationInfo = packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        return applicationInfo.metaData.getString("UMENG_CHANNEL")
    } catch (e: PackageManager.NameNotFoundException) {
        return ""
    }
}

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // This must be set before TopikAndroid.init runs, because AppContext wraps app and the
        // preference delegates go through AppContext.
        app = this
        TopikAndroid.init()
        JVerificationInterface.init(this)
        //初始化极光推送SDK
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
        //初始化HMS SDK
        HmsInstanceId.getInstance(this)
        // 第一步:初始化Umeng 基础组件SDK
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", getChannel().toString(), UMConfigure.DEVICE_TYPE_PHONE, "")
        logInfo(this, "ying:" + getChannel())
    }
}
