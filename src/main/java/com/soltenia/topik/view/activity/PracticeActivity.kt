/*
 * Hosts three fragment pages in a ViewPager, one course page followed by two topic pages, and
 * keeps three text tabs in step with the current page. Tapping a tab sets the pager's current
 * item, and any page change reaches onPageSelected, which marks only the matching tab as selected.
 * tableText1 is selected by hand at start because the listener reacts only to page changes.
 */
package com.soltenia.topik.view.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.soltenia.topik.R
import com.soltenia.topik.base.BaseActivity
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.fragment.TopikCourseFragment
import com.soltenia.topik.view.fragment.TrueTopicFragment
import kotlinx.android.synthetic.main.activity_practice.*

@BindContentView(layoutResId = R.layout.activity_practice)
class PracticeActivity : BaseActivity() {
    private val mFragment = ArrayList<Fragment>()
    private val topikCourseFragment0 by lazy { TopikCourseFragment.create() }
    private val trueTopicFragment1 by lazy { TrueTopicFragment.create() }
    // Two separate create() calls give the pager two distinct fragment objects for pages 1 and 2.
    private val trueTopicFragment2 by lazy { TrueTopicFragment.create() }
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        title_bar_s_text!!.text = "TOPIK I"
        title_bar_s_img!!.setOnClickListener {
            finish()
        }
        tableText1.isSelected = true
        tableText1.setOnClickListener {
            tableViewPager!!.currentItem = 0
        }
        tableText2.setOnClickListener {
            tableViewPager!!.currentItem = 1
        }
        tableText3.setOnClickListener {
            tableViewPager!!.currentItem = 2
        }
        setViewPager()
    }

    // The order of adds fixes the page indexes (0 course, 1 and 2 topic), and the tab click
    // handlers and onPageSelected rely on them. The preload limit of 3 covers every page, so all
    // pages are kept alive while swiping.
    private fun setViewPager() {
        mFragment.add(topikCourseFragment0)
        mFragment.add(trueTopicFragment1)
        mFragment.add(trueTopicFragment2)
        //设置预加载页面
        tableViewPager.offscreenPageLimit = mFragment.size
        //设置适配器
        tableViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager!!) {
            // Returns the prebuilt fragment at that index rather than creating a new one.
            override fun getItem(position: Int): Fragment {
                return mFragment[position]
            }

            override fun getCount(): Int {
                return mFragment.size
            }
        }
        //设置滑动监听事件
        tableViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // This callback and onPageScrollStateChanged are left empty because only page
            // selection matters here.
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Selects exactly one tab per page. For example, reaching page 1 selects tableText2
            // and clears the other two tabs. Other positions change nothing, but the adapter's
            // count of three never produces them.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    tableText1.isSelected = true
                    tableText2.isSelected = false
                    tableText3.isSelected = false
                } else if (position == 1) {
                    tableText1.isSelected = false
                    tableText2.isSelected = true
                    tableText3.isSelected = false
                } else if (position == 2) {
                    tableText1.isSelected = false
                    tableText2.isSelected = false
                    tableText3.isSelected = true
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }
}
