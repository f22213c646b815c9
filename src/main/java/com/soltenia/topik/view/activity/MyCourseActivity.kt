/*
 * Builds a four-tab screen: a MagicIndicator title strip above a ViewPager holding one
 * StudyFragment, two TabListFragment pages and one TabExerciseFragment, with every page after the
 * first flagged with mustBuy "1". initView sets up the title bar first. It then creates a
 * CommonNavigator that draws one title per entry of mTitleDataList and attaches it to the
 * indicator. Next it binds indicator and pager so swipes and title clicks stay in step, and last
 * it sets the pager adapter. mTitleDataList is the only source of the page count for both
 * navigator and pager, so its size and the branches in getItem must change together.
 */
package com.soltenia.topik.view.activity

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.soltenia.topik.R
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.utils.ScaleTransitionPagerTitleView
import com.soltenia.topik.view.fragment.StudyFragment
import com.soltenia.topik.view.fragment.TabExerciseFragment
import com.soltenia.topik.view.fragment.TabListFragment
import com.soltenia.topik.viewmodel.MyCourseViewModel

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

@BindContentView(R.layout.activity_tab_word)
class MyCourseActivity : BaseVMActivity<MyCourseViewModel>() {
    /**
     * Index order fixes tab positions: indices 0 to 2 match the explicit branches of getItem, and
     * any index above 2 falls into its else branch.
     */
    val mTitleDataList: List<String> = listOf("词汇","语法","听力","题库")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        bleakTitleBar()
        // The back icon closes the activity.
        findViewById<ImageView>(R.id.title_bar_s_img).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.title_bar_s_text).let {
            it.text="购买记录"
        }

        val titleContainer: CommonNavigator = CommonNavigator(this)
        // In adjust mode the navigator splits its width among the four titles instead of laying
        // them out in a scrolling row.
        titleContainer.isAdjustMode = true
        titleContainer.scrollPivotX = 0.65f
        titleContainer.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {

                val colorTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
                with(colorTransitionPagerTitleView) {
                    normalColor = resources.getColor(R.color.tab_normal)
                    selectedColor = resources.getColor(R.color.mainColor)
                    textSize = 16f
                    text = mTitleDataList[index]
                    // The click looks up the pager and jumps to the same index, which relies on
                    // title index and page position matching.
                    setOnClickListener {
                        this@MyCourseActivity.findViewById<ViewPager>(R.id.tabViewPager).let { vp ->
                            vp.currentItem = index
                        }
                    }
                }

                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                return LinePagerIndicator(context).apply {  //自定义底部指示器
                    mode = LinePagerIndicator.MODE_WRAP_CONTENT
                    setColors(  //底部指示器颜色
                        resources.getColor(R.color.mainColor)
                    )
                    lineWidth = 5f     //指示器的宽度
                    lineHeight = 3f     //指示器高度
                }
            }
        }


        // With a limit of 4 and only 4 pages, every page is kept alive once created, so switching
        // tabs does not destroy fragments.
        findViewById<ViewPager>(R.id.tabViewPager).let {
            //最大预加载数量
            it.offscreenPageLimit = mTitleDataList.size
        }
        findViewById<MagicIndicator>(R.id.magicIndicator).let {
            it.navigator = titleContainer
        }
        // bind forwards the pager's scroll and selection events to the indicator so the highlight
        // follows swipes; clicks go the other way through the listener set in getTitleView.
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.magicIndicator),
            findViewById<ViewPager>(R.id.tabViewPager)
        )
        // With this behavior only the visible fragment reaches the resumed state, and the other
        // created pages stop at started.
        findViewById<ViewPager>(R.id.tabViewPager).adapter =
            object : FragmentPagerAdapter(
                supportFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                // FragmentPagerAdapter calls getItem only when no fragment for that position
                // exists in the fragment manager yet, so these arguments apply only to newly
                // created instances and not to restored ones.
                override fun getItem(position: Int): Fragment {
                    return when (position) {
                        0 -> {
                            StudyFragment()
                        }
                        1 -> {
                            // Both list tabs use the same fragment class and differ only in the
                            // "data" string; levelId is stored here as an Int.
                            TabListFragment().apply {
                                arguments = Bundle().apply {
                                    putString("data", "语法")
                                    putInt("levelId", 0)
                                    putString("mustBuy", "1")
                                }
                            }
                        }
                        2 -> {
                            TabListFragment().apply {
                                arguments = Bundle().apply {
                                    putString("data", "听力")
                                    putInt("levelId", 0)
                                    putString("mustBuy", "1")
                                }
                            }
                        }
                        else -> {
                            // Unlike the list tabs, levelId is stored as a String here, together
                            // with categoryId and tagId, all set to "0".
                            TabExerciseFragment().apply {
                                arguments = Bundle().apply {
                                    putString("data", "题库")
                                    putString("levelId", "0")
                                    putString("categoryId", "0")
                                    putString("tagId", "0")
                                    putString("mustBuy", "1")
                                }
                            }
                        }
                    }
                }

                // Same count as the navigator, so the pager and the title strip always have the
                // same length.
                override fun getCount(): Int {
                    return mTitleDataList.size
                }

            }
    }

    override fun initData() {
        super.initData()

    }

}
