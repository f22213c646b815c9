/*
 * Builds a tab strip and a pager of exercise tags for one category and level. initView sends the
 * token plus the categoryId and levelId arguments to getExamTag. The tagBean observer copies the
 * result into mTitleDataList and then either shows the empty text or calls setFragment.
 * setFragment attaches a CommonNavigator whose titles come from that list and binds it to the
 * ViewPager. It also sets a FragmentStatePagerAdapter that builds one TabExerciseFragment per tag.
 * Both adapters read mTitleDataList, so the list must be filled before setFragment runs.
 */
package com.soltenia.topik.view.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMFragment
import com.soltenia.topik.bean.ExeTagBean
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.utils.ScaleDrawPagerTitleView
import com.soltenia.topik.utils.dp2px
import com.soltenia.topik.viewmodel.TabWordViewModel
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

@BindContentView(R.layout.fragment_tab_viewpager)
class TabWordFragment : BaseVMFragment<TabWordViewModel>() {
    companion object {
        fun create() = TabWordFragment()
    }

    /**
     * The single list behind both the tab titles and the pages. The observer refills it in place,
     * so both adapters keep the same reference.
     */
    var mTitleDataList: MutableList<ExeTagBean> = ArrayList()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val myArgs = arguments
        val maps = mutableMapOf<String, String>()
        maps[TopikAndroid.tokenName] = TopikAndroid.token
        // If an argument is absent, calling toString on the null value sends the text "null" as
        // the parameter.
        maps["category_id"] = myArgs?.getString("categoryId").toString()
        maps["level_id"] = myArgs?.getString("levelId").toString()
        mViewModel.getExamTag(maps)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
    }

    // 加载Fragment
    private fun setFragment() {
        val commonNavigator = CommonNavigator(activity)
        // 设置分数值
        commonNavigator.scrollPivotX = 0.65f
        // 设置是否平滑显示标题
        commonNavigator.isSmoothScroll = true

        // 设置Adapter
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The tab count equals the list size, which keeps the titles in step with the
                // pager's getCount.
                return if (mTitleDataList == null) 0 else mTitleDataList.size
            }

            // 加载数据title名称
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView =
                    ScaleDrawPagerTitleView(context)
                // Adds 15dp of horizontal padding on each side, converted to pixels by dp2px.
                simplePagerTitleView.setPadding(
                    dp2px(15f), 0,
                    dp2px(15f), 0
                )
                simplePagerTitleView.normalColor = resources.getColor(R.color.tab_normal)
                simplePagerTitleView.selectedColor = resources.getColor(R.color.white)
                simplePagerTitleView.textSize = 12f
                simplePagerTitleView.text = mTitleDataList[index].title
                // Tapping a title moves the pager to the same index. ViewPagerHelper.bind handles
                // the other direction.
                simplePagerTitleView.setOnClickListener {
                    requireView().findViewById<ViewPager>(R.id.fragmentTabViewPager).currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // 设置线的颜色
                indicator.setColors(Color.WHITE)
                return indicator
            }
        }
        // 设置Navigator
        requireView().findViewById<MagicIndicator>(R.id.tabMagicIndicator).navigator = commonNavigator
        // 初始化图片
        val titleContainer = commonNavigator.titleContainer // must after setNavigator
        // Draws the tabimg drawable between titles only, inset by 25dp.
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleContainer.dividerPadding = dp2px(25f)
        titleContainer.dividerDrawable = resources.getDrawable(R.mipmap.tabimg)

        // Keeps the indicator line and the selected title following the pager's scroll and page
        // changes.
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.tabMagicIndicator),
            requireView().findViewById<ViewPager>(R.id.fragmentTabViewPager)
        )

        requireView().findViewById<ViewPager>(R.id.fragmentTabViewPager).adapter =
            object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    val fragment =
                        TabExerciseFragment()
                    val bundle = Bundle()
                    // Each page gets its tag title, the level and category passed through, and the
                    // tag id as text. For example, a tag with id 7 gets tagId "7".
                    bundle.putString("data", mTitleDataList[position].title)
                    bundle.putString("levelId", arguments?.getString("levelId").toString())
                    bundle.putString("categoryId", arguments?.getString("categoryId").toString())
                    bundle.putString("tagId", mTitleDataList[position].id.toString())
                    fragment.arguments = bundle
                    return fragment
                }

                override fun getCount(): Int {
                    return mTitleDataList.size
                }
            }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.tagBean.observe(this, Observer {
            // Replaces the contents but keeps the same list object that the adapters created in
            // setFragment read from.
            mTitleDataList.clear()
            mTitleDataList.addAll(it)
            // With no tags only the empty text appears and no pager adapter is set. Each non-empty
            // emission calls setFragment again, building a new navigator and adapter.
            if (mTitleDataList.isEmpty()) {
                requireView().findViewById<TextView>(R.id.emptyPageTextView).visibility = View.VISIBLE
            } else {
                setFragment()
            }
        })

    }

}
