/*
 * Shows the about screen. It sets the status bar and title bar, fills in the installed version
 * name, and wires taps to a feature page, a version toast, or WebActivity with the privacy policy
 * or user agreement address. The aboutLaw view also logs its measured size in pixels and in dp
 * once it has been laid out.
 */
package com.soltenia.topik.view.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.soltenia.topik.R
import com.soltenia.topik.base.BaseActivity
import com.soltenia.topik.ext.logInfo
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.utils.px2dp

@BindContentView(R.layout.activity_about_us)
class AboutUsActivity : BaseActivity() {
    /**
     * 关于我们
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        immersiveStatusBar(R.color.colorPrimaryDark, false)
        findViewById<TextView>(R.id.title_bar_text).text = "关于我们"
        findViewById<ImageView>(R.id.title_bar_finish).setOnClickListener { finish() }
        findViewById<TextView>(R.id.aboutFunction).setOnClickListener {
            startActivity(FunctionActivity::class.java)
        }
        // post defers the size logging until after a layout pass, when measuredWidth and
        // measuredHeight hold real values; read before layout they would still be zero.
        findViewById<TextView>(R.id.aboutLaw).post {
            logInfo("width:${findViewById<TextView>(R.id.aboutLaw).measuredWidth};" +
                    "height：${findViewById<TextView>(R.id.aboutLaw).measuredHeight}")
            logInfo("width:${px2dp(findViewById<TextView>(R.id.aboutLaw).measuredWidth.toFloat())};" +
                    ";height:${px2dp(findViewById<TextView>(R.id.aboutLaw).measuredHeight.toFloat())}")
        }
        findViewById<TextView>(R.id.aboutVersionNum).text = getVersion()
        findViewById<TextView>(R.id.aboutVersion).setOnClickListener {
            showToast("当前是最新版本")
        }
        findViewById<TextView>(R.id.aboutLaw).setOnClickListener {
            startActivity(Intent(this, WebActivity::class.java)
                .putExtra("url","http://app.example/index/h5/id/6")
                .putExtra("title","隐私政策")
                .putExtra("img","")
                .putExtra("content","")
            )
        }
        findViewById<TextView>(R.id.serviceXy).setOnClickListener {
            startActivity(Intent(this, WebActivity::class.java)
                .putExtra("url","http://app.example/index/h5/id/5")
                .putExtra("title","用户协议")
                .putExtra("img","")
                .putExtra("content","")
            )
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

    }

    /**
     * Reads versionName for this package through PackageManager. If the lookup throws, the stack
     * trace is printed and "1.0.0" is shown instead.
     */
    private fun getVersion(): String {
        var versionName: String
        try {
            val pm: PackageManager = packageManager
            val packageInfo: PackageInfo = pm.getPackageInfo(packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            versionName = "1.0.0"
        }

        return versionName
    }
}
