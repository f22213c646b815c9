// Stand-in for MagicIndicator's IPagerIndicator: the callbacks an indicator gets from the navigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

interface IPagerIndicator {
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
    fun onPositionDataProvide(dataList: List<PositionData>)
}
