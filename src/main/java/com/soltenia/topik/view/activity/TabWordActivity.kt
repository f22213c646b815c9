/*
 * Sets up a word-study screen with three swipeable tabs, a title bar whose back icon closes the
 * activity, and a scrolling tab strip above the pages. One title list drives both the tab strip
 * and the page adapter, so the titles and pages stay matched by index. The strip is bound to the
 * ViewPager so that a swipe moves the indicator, and tapping a title sets the pager's current
 * item. The first page is a list fragment; the other pages are word fragments configured from
 * their tab index.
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

@BindContentView(layoutResId = R.layout.activity_tab_word)
class TabWordActivity : BaseVMActivity<TabWordViewModel>() {
    /**
     * The order of these titles fixes the page order, and both adapters read their counts from
     * this list. Index 1 and 2 also become the levelId passed to the word fragments.
     */
    val mTitleDataList: List<String> = listOf("学习", "初级题库", "中高级题库")

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        findViewById<ImageView>(R.id.title_bar_s_img).setOnClickListener(View.OnClickListener {
            finish()
        })

        val textTitle = findViewById<TextView>(R.id.title_bar_s_text)
        textTitle.text = "词汇"

        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTitleDataList.size
            }

            // Each title scales and recolors between tab_normal and mainColor as it is selected. A
            // tap looks up the pager and jumps to that title's index.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = resources.getColor(R.color.tab_normal)
                simplePagerTitleView.selectedColor = resources.getColor(R.color.mainColor)
                simplePagerTitleView.textSize = 16f
                simplePagerTitleView.text = mTitleDataList[index]
                simplePagerTitleView.setOnClickListener {
                    val viewPager = findViewById<ViewPager>(R.id.tabViewPager)
                    viewPager.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator =  LinePagerIndicator(context);
                // In wrap-content mode the underline matches the width of the title text rather
                // than the full tab.
                indicator.mode =  LinePagerIndicator.MODE_WRAP_CONTENT;
                indicator.setColors(resources.getColor(R.color.mainColor));
                indicator.lineWidth = 5f;
                indicator.lineHeight = 3f;
                return indicator
            }
        }
        // A limit equal to the page count keeps every page alive once it has been created, so
        // switching tabs does not rebuild fragments.
        findViewById<ViewPager>(R.id.tabViewPager).offscreenPageLimit = mTitleDataList.size
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigator
        // This binding forwards the pager's scroll and selection events to the indicator; without
        // it, the underline would not follow swipes.
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.magicIndicator),
            findViewById<ViewPager>(R.id.tabViewPager)
        )

        findViewById<ViewPager>(R.id.tabViewPager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    // Page 0 gets only a fixed "data" label and none of the level or category
                    // arguments.
                    if (position == 0) {
                        val fragment = TabListFragment()
                        val bundle = Bundle()
                        bundle.putString("data", "词汇")
                        fragment.arguments = bundle
                        return fragment
                    } else {
                        // For position 2, the arguments are data = "中高级题库", position = 2, levelId
                        // = "2" and categoryId = "1". The category is the same for both word tabs.
                        val fragment = TabWordFragment.create()
                        val bundle = Bundle()
                        bundle.putString("data", mTitleDataList[position])
                        bundle.putInt("position", position)
                        bundle.putString("levelId", position.toString())
                        bundle.putString("categoryId", "1")
                        fragment.arguments = bundle
                        return fragment
                    }
                }

                override fun getCount(): Int {
                    return mTitleDataList.size
                }
            }
    }

    override fun initData() {
        // Only the base class's data setup runs here; every tab is configured in initView.
        super.initData()

    }
}
