package com.soltenia.topik.lib

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Sets an activity's or fragment's layout from its @BindContentView.
 */
object ViewBinder {
    fun injectActivity(activity: Activity) {
        activity.javaClass.getAnnotation(BindContentView::class.java)?.let {
            activity.setContentView(it.layoutResId)
        }
    }

    fun injectFragment(fragment: Fragment, inflater: LayoutInflater, container: ViewGroup?): View {
        val bind = fragment.javaClass.getAnnotation(BindContentView::class.java)
        return inflater.inflate(bind!!.layoutResId, container, false)
    }
}
