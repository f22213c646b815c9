/*
 * Provides an activity base that pairs each subclass with a ViewModel taken from its generic type
 * argument. onCreate runs ViewBinder injection and creates mViewModel, adding it as a lifecycle
 * observer. It then calls the initView, initData and startObserve hooks in that order, and
 * onDestroy removes the observer. Resume and pause are forwarded to MobclickAgent. The remaining
 * helpers style the status bar, start activities, and show or hide the soft keyboard.
 */
package com.soltenia.topik.base

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.soltenia.topik.lib.ViewBinder
import com.umeng.analytics.MobclickAgent
import com.cynonex.mengyuan.utils.AndroidVersion
import com.cynonex.mengyuan.utils.DeviceInfo

import java.lang.reflect.ParameterizedType

/**
 * @des 带有viewModel的BaseActivity
 */
open class BaseVMActivity<VM : BaseViewModel> : AppCompatActivity() {
    /**
     * Assigned in initVM before any hook runs, so initView, initData and startObserve can all read
     * it.
     */
    protected lateinit var mViewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewBinder.injectActivity(this)
        initVM()
        initView(savedInstanceState)
        initData()
        startObserve()
    }

    open fun initView(savedInstanceState: Bundle?) {

    }

    open fun initData() {

    }

    open fun startObserve() {

    }
    /**
     * 布局延伸到状态栏，并使用浅色状态栏样式
     */
    protected fun bleakTitleBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = getWindow()
            if (window != null) {
                var decorView: View ?= getWindow().decorView
                if (decorView != null) {
                    // This does the same as BaseActivity.bleakTitleBar, and likewise applies only
                    // on API 23 and above.
                    decorView?.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    )
                }

            }
        }
    }

    override fun onDestroy() {
        // Reverses the addObserver call made in initVM.
        lifecycle.removeObserver(mViewModel)
        super.onDestroy()
    }

    private fun initVM() {
        val vmClass = provideVMClass()
        vmClass?.let {
            // ViewModelProviders keys the instance by class and scopes it to this activity, so a
            // configuration change gets back the same ViewModel.
            mViewModel = ViewModelProviders.of(this).get(vmClass)
            lifecycle.addObserver(mViewModel)
        }
    }

    /**
     *  获取泛型的class类型
     */
    private fun provideVMClass(): Class<VM>{
        // 得到泛型
        val type = javaClass.genericSuperclass
        // Only the direct superclass is inspected. For MainActivity :
        // BaseVMActivity<MainViewModel>, this yields MainViewModel. A class extending a
        // non-generic subclass gets a plain Class here and throws ClassCastException.
        val vmClass =
            (type as ParameterizedType).actualTypeArguments[0]
        return vmClass as Class<VM>
    }


    fun startActivity(clazz: Class<*>) {
        startActivity(Intent(this, clazz))
    }

    fun startActivity(clazz: Class<*>, bundle: Bundle) {
        startActivity(Intent(this, clazz).putExtras(bundle))
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    protected fun immersiveStatusBar(@ColorRes color: Int, handleLayoutOverLap: Boolean) {
        if (AndroidVersion.hasLollipop()) {
            val decorView: View = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = ContextCompat.getColor(this, color)
            val contentView =
                decorView.findViewById<ViewGroup>(android.R.id.content)
            contentView.setPadding(
                decorView.paddingLeft,
                if (handleLayoutOverLap) DeviceInfo.getStatusBarHeight() else 0,
                decorView.paddingRight,
                decorView.paddingBottom
            )
        }
    }

    /**
     * 友盟统计
     */
    override fun onResume() {
        super.onResume()
        // Keeping onResume and onPause paired lets MobclickAgent time each visit to this activity.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    fun hideSoftKeyboard() {
        try {
            val view = getCurrentFocus()
            if (view != null) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED. Without
                // a focused view there is no window token, so nothing is hidden.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (localException: Exception) {
        }

    }

    fun showSoftKeyboard(editText: EditText?) {
        if (editText != null) {
            try {
                // Focus comes first because showSoftInput targets the view that currently has
                // input focus. Flag 0 asks for an ordinary, non-forced show.
                editText!!.requestFocus()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editText, 0)
            } catch (localException: Exception) {
            }

        }
    }
}
