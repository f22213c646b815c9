/*
 * Runs the login screen, which offers an operator one-click login through the JVerification SDK
 * and a fallback login by phone number and SMS code. initView sets up the dimmed one-click
 * authorization page and the click handlers. initData builds the 60-second resend timer and the
 * clickable agreement text. Phone and code requests go to LoginViewModel, and its LiveData results
 * come back through startObserve, which starts the timer, saves the session in TopikAndroid or
 * shows errors. The progress dialog is shared between the login click handler and the result
 * observers.
 */
package com.soltenia.topik.view.activity

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.LoginSettings
import cn.jiguang.verifysdk.api.RequestCallback

import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.ext.logInfo
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.viewmodel.LoginViewModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login.*

/**
 * description: 登录
 */
@BindContentView(layoutResId = R.layout.activity_login)
class LoginActivity : BaseVMActivity<LoginViewModel>() {

    // Nullable and reset in onDestroy; callers use ?. so an early or late sendPhoneCode emission
    // does nothing.
    var countDownTimer: CountDownTimer? = null
    private lateinit var progressDialog: ProgressDialog
    private var isAgree = false

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        initJPush()
        // The dialog is shown only for phone-code login, so both result observers check isShowing
        // before dismissing it.
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("正在登录")

        sendCode.setOnClickListener {
            if (getPhone().isEmpty()) {
                showToast("请输入手机号")
            } else {
                mViewModel.sendPhoneCode(getPhone())
            }
        }
        // The agreement checkbox only gates this phone-code path; one-click login does not read
        // isAgree.
        loginView.setOnClickListener {
            if (isAgree) {
                if (getPhone().isEmpty()) {
                    showToast("请输入手机号")
                } else if (getCode().isEmpty()) {
                    showToast("请输入验证码")
                } else {
                    progressDialog.show()
                    mViewModel.loginByPhone(getPhone(), getCode())
                }
            } else {
                showToast("请阅读并勾选相关协议")
            }
        }
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            isAgree = isChecked
        }
    }

    override fun initData() {
        super.initData()
        // Counts 60000 ms in 1000 ms ticks and keeps the button disabled meanwhile. The label uses
        // integer division, so a tick at 59999 ms shows "59 s"; onFinish re-enables the button as
        // a resend.
        countDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {

            override fun onFinish() {
                sendCode.isEnabled = true
                sendCode.text = "重新发送"
            }

            override fun onTick(millisUntilFinished: Long) {
                sendCode.isEnabled = false
                sendCode.text = "${millisUntilFinished / 1000} s"
            }
        }
        agreeView()
    }

    private fun agreeView() {
        val str = SpannableString("登录即代表您已同意《隐私政策》和《用户协议》")
        // The span offsets are character indices into the string above: 9 to 15 covers the first
        // bracketed title (indices 9–14), and 16 to 22 covers the second (16–21).
        str.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                    Intent(this@LoginActivity, WebActivity::class.java).putExtra(
                        "url",
                        "http://app.example/index/h5/id/6"
                    )
                        .putExtra("title", "隐私政策").putExtra("img", "").putExtra("content", "")
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(
                    this@LoginActivity,
                    R.color.mainColor
                )
                ds.isUnderlineText = false
            }
        }, 9, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // Same styling as the first span; only the page URL and title extras differ.
        str.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@LoginActivity, WebActivity::class.java).putExtra("url", "http://app.example/index/h5/id/5")
                    .putExtra("title", "用户协议").putExtra("img", "").putExtra("content", ""))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color =
                    ContextCompat.getColor(this@LoginActivity, R.color.mainColor)
                ds.isUnderlineText = false
            }
        }, 16, 22, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        agreeView.text = str
        // Without LinkMovementMethod, the ClickableSpans would draw but not react to taps.
        agreeView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initJPush() {
        // A custom image added to the authorization page with a 10 px top-left margin; the boolean
        // passed to addCustomView is left to the SDK.
        val cancelImageView = ImageView(applicationContext)
        cancelImageView.setImageResource(R.drawable.login_cancel)
        val imageViewWidget = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        imageViewWidget.setMargins(10, 10, 0, 0)
        cancelImageView.layoutParams = imageViewWidget

        // On the channel "HUAWEI", getChannel makes the privacy checkbox visible with state false;
        // on every other channel it is hidden with state true. The dialog theme sets a 300 by 400
        // window.
        val uiConfig: JVerifyUIConfig = JVerifyUIConfig.Builder().setLogBtnWidth(200)
            .setAppPrivacyColor(
                resources.getColor(R.color.home_content_text),
                resources.getColor(R.color.mainColor)
            )
            .setNeedCloseAnim(true)
            .setNeedStartAnim(true)
            .setAppPrivacyOne("《用户协议》", "http://app.example/index/h5/id/5") // 隐私条款1name和url
            .setAppPrivacyTwo("《隐私政策》", "http://app.example/index/h5/id/6") // 隐私条款2name和url
            .setStatusBarTransparent(true)
            .setPrivacyCheckboxHidden(getChannel() != "HUAWEI")
            .setPrivacyState(getChannel() != "HUAWEI")
            .setDialogTheme(300, 400, 0, 0, false)
            .addCustomView(cancelImageView, true, null)
            .build()
        /*背景半透明*/
        val lp = window.attributes
        // Dims this activity while the authorization page is up; both the unsupported-environment
        // branch and the loginAuth callback set alpha back to 1.
        lp.alpha = 0.7f
        window.attributes = lp
        //设置授权页样式
        JVerificationInterface.setCustomUIWithConfig(uiConfig)
        // The page hides itself on completion, and times out after 15000 ms.
        val settings = LoginSettings()
        /** 授权页面是否自动隐藏 true表示自动隐藏，无需自己处理隐藏操作  */
        settings.setAutoFinish(true)
        //设置超时时间，单位毫秒
        settings.setTimeout(15000)
        //设置授权页事件监听
        settings.setAuthPageEventListener(object : AuthPageEventListener() {
            override fun onEvent(cmd: Int, msg: String) {
                // 不处理授权页事件
            }
        })
        //检查验证环境
        if (!JVerificationInterface.checkVerifyEnable(this)) {
            /*恢复背景不透明*/
            val lp = window.attributes
            // Leaves initJPush before loginAuth, so only the phone-code form stays usable.
            lp.alpha = 1f
            window.attributes = lp
            showToast("当前网络环境不支持本机手机号一键登录")
            return
        }

        // Code 6000 passes the returned content to loginTokenVerify. Code 6001 shows a failure
        // toast, and other codes only restore the window alpha.
        JVerificationInterface.loginAuth(
            this,
            settings
        ) { code, content, operator ->
            /*恢复背景不透明*/
            val lp = window.attributes
            lp.alpha = 1f
            window.attributes = lp

            /** 授权成功，返回码6000 */
            if (code == 6000) {
                //处理返回信息
                mViewModel.loginTokenVerify(content)
            }
            /** 返回码6001时提示一键登录失败 */
            else {
                // Codes other than 6000 and 6001 fall through without any message to the user.
                if (code == 6001) {
                    showToast("一键登录失败")
                }
            }
        }
        // 关闭原有的授权页
        JVerificationInterface.dismissLoginAuthActivity(true, object : RequestCallback<String> {
            override fun onResult(i: Int, s: String?) {
                JVerificationInterface.dismissLoginAuthActivity()
            }
        })
    }

    @Suppress("DEPRECATION")
    private fun getChannel(): String? {
        // Returns the UMENG_CHANNEL meta-data string. If the package lookup throws
        // NameNotFoundException, the result is "HUAWEI", which selects the visible-checkbox branch
        // in initJPush.
        var channel: String? = ""
        try {
            val appInfo = packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )
            channel = appInfo.metaData.getString("UMENG_CHANNEL")
        } catch (e: PackageManager.NameNotFoundException) {
            channel = "HUAWEI"
        }
        return channel
    }

    override fun startObserve() {
        super.startObserve()
        // The view model sends 1 when the code request succeeds; only that value starts the resend
        // countdown.
        mViewModel.sendPhoneCode.observe(this, Observer {
            logInfo(mViewModel, "我是返回的值：$it")
            if (it != null && it == 1) {
                countDownTimer?.start()
            }
        })
        // Handles a successful login from either path. It finishes the existing MainActivity,
        // stores token, name and the user as Gson JSON in TopikAndroid, refreshes login state,
        // then opens a new MainActivity and closes this screen.
        mViewModel.mLoginBean.observe(this, Observer {
            MainActivity.activity?.finish()
            showToast("登录成功")
            // These fields must be set before checkLoginState and before MainActivity starts, so
            // both see the new session.
            TopikAndroid.token = it.token
            TopikAndroid.nikeName = it.name
            val json = Gson().toJson(it)
            TopikAndroid.currentUserJson = json
            TopikAndroid.checkLoginState()
            startActivity(MainActivity::class.java)
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
            finish()
        })
        // Shows the error and hides the dialog, leaving the form filled so the user can retry.
        mViewModel.mLoginErrorMsg.observe(this, Observer {
            showToast(it.toString())
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        })
    }

    private fun getPhone(): String {
        // Trimming makes input of only whitespace count as empty in the click checks.
        return edtPhone.text.toString().trim()
    }

    private fun getCode(): String {
        return edtCode.text.toString().trim()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks from updating sendCode after the activity is destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
    }
}
