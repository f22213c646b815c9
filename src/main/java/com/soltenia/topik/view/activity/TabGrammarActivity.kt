/*
 * Hosts four tabs over one pager. The first two tabs are list pages for the two levels and the
 * last two are question-bank pages, and all of them take arguments from the screen title passed in
 * as the "title" extra. A navigator adapter draws one scaled title per entry of mTitleDataList
 * plus a line indicator. ViewPagerHelper ties the indicator to the pager so that swipes and title
 * taps stay in step. Both adapters size themselves from mTitleDataList, so tab labels and pages
 * only match while that list agrees with the position cases in getItem.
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
import com.soltenia.topik.view.fragment.TabListFragment
import com.soltenia.topik.view.fragment.TabWordFragment
import com.soltenia.topik.viewmodel.TabWordViewModel

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

@BindContentView(layoutResId = R.layout.activity_tab_word)
class TabGrammarActivity : BaseVMActivity<TabWordViewModel>() {


    /**
     * A title's index in this list is its page position, and getItem relies on indexes 0–1 being
     * study pages and 2–3 being bank pages.
     */
    val mTitleDataList = listOf<String>("初级学习", "中高级学习", "初级题库", "中高级题库")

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
        // Set before the pager adapter is attached, because getItem later reads this text back for
        // the "data" and "categoryId" arguments.
        mTitleText.text = intent.getStringExtra("title")

        val commonNavigator = CommonNavigator(this)
        // The fraction of the navigator width used as the pivot when the selected title is
        // scrolled into view.
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return if (mTitleDataList == null) 0 else mTitleDataList!!.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView =
                    ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = resources.getColor(R.color.tab_normal)
                simplePagerTitleView.selectedColor = resources.getColor(R.color.mainColor)
                simplePagerTitleView.textSize = 16f
                simplePagerTitleView.text = mTitleDataList!![index]
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Tapping a title moves the pager. The other direction, from pager to
                        // indicator, comes from ViewPagerHelper.bind below.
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

        // A limit equal to the page count, which is 4 here, keeps every other page alive once it
        // has been created, so switching tabs does not rebuild them.
        findViewById<ViewPager>(R.id.tabViewPager).offscreenPageLimit = mTitleDataList.size
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigator

        ViewPagerHelper.bind(findViewById(R.id.magicIndicator), findViewById(R.id.tabViewPager))

        findViewById<ViewPager>(R.id.tabViewPager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    if (position == 0 || position == 1) {
                        val fragment = TabListFragment()
                        val bundle = Bundle()
                        bundle.putString("data", findViewById<TextView>(R.id.title_bar_s_text).text.toString())
                        // List pages receive levelId as an Int: 1 for position 0 and 2 for
                        // position 1.
                        bundle.putInt("levelId", position + 1)
                        fragment.arguments = bundle
                        return fragment
                    }else {
                        val words = TabWordFragment.create()
                        val bundle = Bundle()
                        bundle.putString("data", mTitleDataList!![position])
                        bundle.putInt("position", position)
                        // Bank pages receive levelId as a String instead, so position 2 gives "1"
                        // and position 3 gives "2". The category is "4" only when the title text
                        // equals "听力", and "2" otherwise.
                        bundle.putString("levelId", if(position == 2) "1" else "2")
                        bundle.putString("categoryId", if(findViewById<TextView>(R.id.title_bar_s_text).text == "听力") "4" else "2")

                        words.arguments = bundle
                        return words
                    }

                }

                // Must equal the navigator count above, so that every tab title has a page.
                override fun getCount(): Int {
                    return mTitleDataList.size
                }

            }
    }

    override fun initData() {
        super.initData()

    }

}
