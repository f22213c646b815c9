/*
 * Serves a fixed list of fragments as pages and takes each tab title from title at the same index.
 * title needs at least as many entries as pagerFragments, because getCount counts fragments only.
 */
package com.soltenia.topik.view.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PagerAdapter(private val context: Context,fragmentManager: FragmentManager,pagerFragments: List<Fragment>,val title: List<String>)
    : FragmentPagerAdapter(fragmentManager,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val pagerFragments :List<Fragment> = pagerFragments
    override fun getItem(position: Int): Fragment = pagerFragments[position]

    override fun getCount(): Int = pagerFragments.size

    override fun getPageTitle(position: Int): CharSequence? =title[position]

}
