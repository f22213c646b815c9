/*
 * Provides a shared activity base. onCreate runs ViewBinder.injectActivity, then the initView and
 * initData hooks that subclasses override, and only then registers the activity with EventManager.
 * onDestroy unregisters it before the superclass teardown. The other helpers start activities by
 * class and control how content draws under the status bar.
 */
package com.soltenia.topik.base

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.soltenia.topik.lib.ViewBinder
import com.cynonex.mengyuan.utils.AndroidVersion
import com.cynonex.mengyuan.utils.DeviceInfo
import com.cynonex.mengyuan.utils.EventManager

open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before both hooks, so overrides of initView and initData run after ViewBinder has
        // processed this activity.
        ViewBinder.injectActivity(this)
        initView(savedInstanceState)
        initData()

        EventManager.register(this)
    }

    override fun onDestroy() {
        EventManager.unregister(this)
        super.onDestroy()
    }

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initData() {}

    protected fun startActivity(clazz: Class<*>) {
        startActivity(Intent(this, clazz))
    }

    protected fun startActivity(clazz: Class<*>, bundle: Bundle) {
        startActivity(Intent(this, clazz).putExtras(bundle))
    }

    /**
     * 布局延伸到状态栏，并使用浅色状态栏样式
     */
    protected fun bleakTitleBar() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so on older versions this
        // method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = getWindow()
            if (window != null) {
                var decorView: View ?= getWindow().decorView
                if (decorView != null) {
                    decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    )
                }
            }
        }
    }

    protected fun immersiveStatusBar(@ColorRes color: Int, handleLayoutOverLap: Boolean) {
        if (AndroidVersion.hasLollipop()) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = ContextCompat.getColor(this, color)
            val contentView =
                decorView.findViewById<ViewGroup>(android.R.id.content)
            // Top padding is the status bar height when handleLayoutOverLap is true, or 0
            // otherwise, so content either starts below the bar or draws under it.
            contentView.setPadding(
                decorView.paddingLeft,
                if (handleLayoutOverLap) DeviceInfo.getStatusBarHeight() else 0,
                decorView.paddingRight,
                decorView.paddingBottom
            )
        }
    }
}
