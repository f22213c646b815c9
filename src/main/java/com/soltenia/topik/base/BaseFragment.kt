/*
 * Provides a shared fragment base. onCreateView builds and stores the root view through
 * ViewBinder.injectFragment. onActivityCreated records that the host exists, casts it to
 * BaseVMActivity, registers with EventManager, and then calls the initView and initData hooks.
 * Unregistering happens in onDestroyView, so registration follows the view's lifetime rather than
 * the whole fragment's.
 */
package com.soltenia.topik.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.soltenia.topik.lib.ViewBinder
import com.cynonex.mengyuan.utils.AndroidVersion
import com.cynonex.mengyuan.utils.DeviceInfo
import com.cynonex.mengyuan.utils.EventManager

open class BaseFragment : Fragment()  {

    /**
     * Assigned only in onActivityCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: BaseVMActivity<BaseViewModel>

    lateinit var mContentView: View

    /**
     * Set to true in onActivityCreated and never reset here. immersiveStatusBar checks it so that
     * it does not read mActivity before assignment.
     */
    var mIsActivityCreate = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mContentView = ViewBinder.injectFragment(this, inflater, container)
        return mContentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mIsActivityCreate = true
        var activity: FragmentActivity ?= getActivity()
        if (activity != null) {
            // A host that is not a BaseVMActivity throws ClassCastException here, before
            // registration and the hooks run.
            mActivity = activity as BaseVMActivity<BaseViewModel>

            EventManager.register(this)

            initView(savedInstanceState)
            initData(savedInstanceState)
        } else {
            throw NullPointerException("The activity is null.")
        }
    }

    override fun onDestroyView() {
        EventManager.unregister(this)
        super.onDestroyView()
    }

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initData(savedInstanceState: Bundle?)  {}

    protected fun startActivity(clazz: Class<*>) {
        startActivity(Intent(mActivity, clazz))
    }

    protected fun startActivity(clazz: Class<*>, bundle: Bundle) {
        startActivity(Intent(mActivity, clazz).putExtras(bundle))
    }

    protected fun immersiveStatusBar(@ColorRes color: Int, handleLayoutOverLap: Boolean) {
        // A call made before onActivityCreated, such as one from onCreateView, does nothing.
        if (mIsActivityCreate && AndroidVersion.hasLollipop()) {
            val decorView = mActivity.window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            mActivity.window.statusBarColor = ContextCompat.getColor(mActivity, color)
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
}
