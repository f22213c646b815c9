package com.soltenia.topik.base

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import java.lang.reflect.ParameterizedType

/**
 * BaseFragment with a ViewModel, like BaseVMActivity: the ViewModel of the type argument is made
 * first, then initView and initData run, and startObserve last.
 */
open class BaseVMFragment<VM : BaseViewModel> : BaseFragment() {
    /**
     * Set before initView, so subclasses may use it from initView onward.
     */
    protected lateinit var mViewModel: VM

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        initVM()
        super.onActivityCreated(savedInstanceState)
        startObserve()
    }

    open fun startObserve() {

    }

    override fun onDestroy() {
        if (::mViewModel.isInitialized) lifecycle.removeObserver(mViewModel)
        super.onDestroy()
    }

    private fun initVM() {
        // The same instance comes back while the fragment stays in scope.
        mViewModel = ViewModelProviders.of(this).get(provideVMClass())
        lifecycle.addObserver(mViewModel)
    }

    /**
     * Reads VM from the direct superclass, as BaseVMActivity does.
     */
    @Suppress("UNCHECKED_CAST")
    private fun provideVMClass(): Class<VM> =
        (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
}
