/*
 * Builds a three-tab reading screen with a fixed title: one study page followed by two
 * question-bank pages. A navigator adapter draws a scaled title for each entry of mTitleDataList,
 * with a line indicator under the selected one. Tapping a title sets the pager position, and
 * ViewPagerHelper feeds pager scrolling back to the indicator. The pager adapter makes the study
 * page from ReadingActivity.create() and each bank page as a TabExerciseFragment whose arguments
 * come from its page position.
 */
package com.soltenia.topik.view.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.soltenia.topik.R
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.utils.ScaleTransitionPagerTitleView
import com.soltenia.topik.view.fragment.TabExerciseFragment
import com.soltenia.topik.viewmodel.ReadingViewModel

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

@BindContentView(layoutResId = R.layout.activity_tab_word)
class TabReadingActivity: BaseVMActivity<ReadingViewModel>() {


    /**
     * Entry order fixes page order: index 0 is the study page, and indexes 1 and 2 are the two
     * bank levels.
     */
    val mTitleDataList = listOf<String>("学习", "初级题库", "中高级题库")

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        findViewById<ImageView>(R.id.title_bar_s_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })
        //设置标题头
        val mTitleText: TextView = findViewById(R.id.title_bar_s_text)
        mTitleText.text = "阅读"

        val commonNavigator = CommonNavigator(this)
        // The fraction of the navigator width used as the pivot when the selected title is
        // scrolled into view.
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleDataList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = resources.getColor(R.color.tab_normal)
                simplePagerTitleView.selectedColor = resources.getColor(R.color.mainColor)
                simplePagerTitleView.textSize = 16f
                simplePagerTitleView.text = mTitleDataList!![index]
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // A tap switches to the page at the index captured when this title view
                        // was made.
                        findViewById<ViewPager>(R.id.tabViewPager).currentItem = index
                    }

                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(resources.getColor(R.color.mainColor))
                indicator.lineWidth = 5f
                indicator.lineHeight = 3f
                return indicator
            }
        }


        // With three pages, a limit of 3 keeps every page once it has been created, so each page
        // is built only once.
        findViewById<ViewPager>(R.id.tabViewPager).offscreenPageLimit = mTitleDataList.size
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigator
        ViewPagerHelper.bind(findViewById(R.id.magicIndicator), findViewById(R.id.tabViewPager))

        findViewById<ViewPager>(R.id.tabViewPager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    // Position 0 takes no arguments, and the study page is whatever create()
                    // returns.
                    if (position == 0) {
                        return ReadingActivity.create()
                    }else{
                        val exercise = TabExerciseFragment()
                        val bundle = Bundle()
                        // The level is the position itself as text, so position 1 gives "1" and
                        // position 2 gives "2". Category "3" and tag "0" are the same for both
                        // bank pages.
                        bundle.putString("levelId", position.toString())
                        bundle.putString("categoryId", "3")
                        bundle.putString("tagId", "0")
                        exercise.arguments = bundle
                        return exercise
                    }

                }

                // Matches the navigator count, so tabs and pages line up one to one.
                override fun getCount(): Int {
                    return mTitleDataList.size
                }

            }
    }

    override fun initData() {
        super.initData()

    }

}
