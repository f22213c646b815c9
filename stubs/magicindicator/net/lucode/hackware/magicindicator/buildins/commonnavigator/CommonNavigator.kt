// Stand-in for MagicIndicator's CommonNavigator: only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

/**
 * A row of titles from [adapter] with the adapter's indicator drawn behind it. It scrolls
 * sideways unless [isAdjustMode], where the titles share the width equally.
 */
class CommonNavigator(context: Context?) : FrameLayout(context!!), IPagerNavigator {

    var scrollPivotX = 0.5f
    var adapter: CommonNavigatorAdapter? = null
    var isAdjustMode = false
    var isSmoothScroll = false

    /** The layout that holds the title views; set when the navigator is attached. */
    lateinit var titleContainer: LinearLayout
        private set

    private var scrollView: HorizontalScrollView? = null
    private var indicator: IPagerIndicator? = null
    private val titles = ArrayList<IPagerTitleView?>()
    private var positions: List<PositionData> = emptyList()
    private var selected = 0
    private var lastPosition = 0
    private var lastOffset = 0f

    override fun onAttachToMagicIndicator() {
        removeAllViews()
        val content = FrameLayout(context)
        if (isAdjustMode) {
            scrollView = null
            addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        } else {
            val scroll = HorizontalScrollView(context)
            scroll.isHorizontalScrollBarEnabled = false
            scroll.isFillViewport = true
            scroll.addView(content, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
            addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            scrollView = scroll
        }
        titleContainer = LinearLayout(context)
        titles.clear()
        // The adapter is read only here, so a later adapter or data change shows only after
        // another attach; the library rebuilds when its adapter reports a data change.
        val adapter = adapter
        if (adapter != null) {
            for (i in 0 until adapter.getCount()) {
                val title = adapter.getTitleView(context, i)
                titles.add(title)
                if (title is View) {
                    val width = if (isAdjustMode) 0 else LinearLayout.LayoutParams.WRAP_CONTENT
                    val params = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT)
                    if (isAdjustMode) params.weight = 1f
                    titleContainer.addView(title, params)
                }
            }
            indicator = adapter.getIndicator(context)
        }
        (indicator as? View)?.let {
            content.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        content.addView(titleContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        for (i in titles.indices) {
            if (i == selected) titles[i]?.onSelected(i, titles.size) else titles[i]?.onDeselected(i, titles.size)
        }
        onPageScrolled(selected, 0f, 0)
    }

    /**
     * Titles and indicator follow the drag, but the row itself never scrolls here; the library by
     * default also scrolls it along with the drag.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val total = titles.size
        val leftToRight = position + positionOffset >= lastPosition + lastOffset
        for (i in titles.indices) {
            when (i) {
                position -> titles[i]?.onLeave(i, total, positionOffset, leftToRight)
                position + 1 -> titles[i]?.onEnter(i, total, positionOffset, leftToRight)
                else -> titles[i]?.onLeave(i, total, 1f, leftToRight)
            }
        }
        lastPosition = position
        lastOffset = positionOffset
        indicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    /**
     * The indicator is not told of the selection here, unlike the library, which forwards
     * onPageSelected to it.
     */
    override fun onPageSelected(position: Int) {
        if (position == selected) return
        titles.getOrNull(selected)?.onDeselected(selected, titles.size)
        selected = position
        titles.getOrNull(position)?.onSelected(position, titles.size)
        scrollToSelected(isSmoothScroll)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!::titleContainer.isInitialized) return
        positions = (0 until titleContainer.childCount).map { i ->
            val view = titleContainer.getChildAt(i)
            var contentLeft = view.left
            var contentRight = view.right
            if (view is TextView) {
                val textWidth = view.paint.measureText(view.text.toString()).toInt()
                contentLeft = view.left + (view.width - textWidth) / 2
                contentRight = contentLeft + textWidth
            }
            PositionData(view.left, view.right, contentLeft, contentRight)
        }
        indicator?.onPositionDataProvide(positions)
        indicator?.onPageScrolled(lastPosition, lastOffset, 0)
        if (changed) scrollToSelected(false)
    }

    /** Scrolls the row so the selected title's centre sits at [scrollPivotX] of the width. */
    private fun scrollToSelected(smooth: Boolean) {
        val scroll = scrollView ?: return
        val data = positions.getOrNull(selected) ?: return
        val x = (data.left + data.right) / 2 - (scroll.width * scrollPivotX).toInt()
        if (smooth) scroll.smoothScrollTo(x, 0) else scroll.scrollTo(x, 0)
    }
}
