// Stand-in for MagicIndicator's PositionData: where a title and its text sit in the strip.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model

class PositionData(
    val left: Int,
    val right: Int,
    val contentLeft: Int,
    val contentRight: Int
)
