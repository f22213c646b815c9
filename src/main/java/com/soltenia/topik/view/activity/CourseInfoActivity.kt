/*
 * Hosts a course detail screen with a collapsing app bar and a two-page ViewPager holding a course
 * fragment and a comment fragment. initView wires the back button and a title that appears only
 * after the bar has scrolled past a threshold. initData then builds the pager and the tab
 * handlers. Tapping either tab label moves the pager, and onPageSelected restyles the labels, the
 * underline views and the comment button to match. Both fragments are created lazily and kept in
 * mFragment, whose order fixes their page indexes.
 */
package com.soltenia.topik.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.soltenia.topik.R
import com.soltenia.topik.base.BaseActivity
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.fragment.CommentFragment
import com.soltenia.topik.view.fragment.CourseFragment
import com.google.android.material.appbar.AppBarLayout

import java.util.ArrayList
import kotlin.math.abs

@BindContentView(R.layout.activity_course_info)
class CourseInfoActivity : BaseActivity() {
    private val mFragment = ArrayList<Fragment>()
    private val courseFragment: CourseFragment by lazy { CourseFragment.create() }
    private val commentFragment: CommentFragment by lazy { CommentFragment.create() }
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        immersiveStatusBar(R.color.mainColor, false)
        findViewById<ImageView>(R.id.courseInfoFinish).setOnClickListener {
            finish()
        }
        findViewById<AppBarLayout>(R.id.mAppBarLayout).addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                // collapses. The title is cleared at 0, set once the bar has collapsed past 138 px
                // (for example at -150), and left unchanged at full collapse, where abs(offset)
                // equals totalScrollRange.
                if (verticalOffset == 0) {
                    findViewById<TextView>(R.id.courseInfoTitle).text = ""
                } else if (abs(verticalOffset) < appBarLayout?.totalScrollRange!!) {
                    if (verticalOffset < -138) {
                        findViewById<TextView>(R.id.courseInfoTitle).text = "TOPIK助手TOPIK助手TOPIK助手TOPIK助手"
                    } else {
                        findViewById<TextView>(R.id.courseInfoTitle).text = ""
                    }
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        initViewPage()
        findViewById<TextView>(R.id.courseListText).setOnClickListener {
            findViewById<ViewPager>(R.id.courseInfoViewPage).currentItem = 0
        }
        findViewById<TextView>(R.id.courseCommentText).setOnClickListener {
            findViewById<ViewPager>(R.id.courseInfoViewPage).currentItem = 1
        }
        // Opens LeaveStarActivity without extras; this button is shown only after the comment page
        // is selected.
        findViewById<TextView>(R.id.courseInfoComment).setOnClickListener {
            startActivity(Intent(this, LeaveStarActivity::class.java))
        }
    }

    /**
     * Called from initData; a second call would append both fragments again and double the page
     * count.
     */
    private fun initViewPage() {
        mFragment.add(courseFragment)
        mFragment.add(commentFragment)
        // Setting the limit to the page count keeps both fragments alive off screen, so switching
        // tabs does not recreate either one.
        findViewById<ViewPager>(R.id.courseInfoViewPage).offscreenPageLimit = mFragment.size
        findViewById<ViewPager>(R.id.courseInfoViewPage).adapter = object : FragmentPagerAdapter
            (supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return mFragment[position]
            }

            override fun getCount(): Int {
                return mFragment.size
            }
        }
        findViewById<ViewPager>(R.id.courseInfoViewPage).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Any position other than 0 is treated as the comment page. Its label grows to 20sp,
            // its underline and the comment button appear, and the list tab styling is reversed.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        findViewById<TextView>(R.id.courseListText).textSize = 20F
                        findViewById<TextView>(R.id.courseCommentText).textSize = 14F
                        findViewById<TextView>(R.id.courseListLine).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.courseCommentLine).visibility = View.GONE
                        findViewById<TextView>(R.id.courseInfoComment).visibility = View.GONE
                    }
                    else -> {
                        findViewById<TextView>(R.id.courseListText).textSize = 14F
                        findViewById<TextView>(R.id.courseCommentText).textSize = 20F
                        findViewById<TextView>(R.id.courseListLine).visibility = View.GONE
                        findViewById<TextView>(R.id.courseCommentLine).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.courseInfoComment).visibility = View.VISIBLE
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }
}
