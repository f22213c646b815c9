// Stand-in for RollingText's Strategy: only the members this app calls.
package com.yy.mobile.rollingtextview.strategy

object Strategy {

    /** Rolls through the first char order holding both characters; otherwise swaps directly. */
    @JvmStatic
    fun NormalAnimation(): CharOrderStrategy = object : CharOrderStrategy {
        override fun findCharOrder(source: Char, target: Char, orders: List<CharSequence>): List<Char> {
            for (order in orders) {
                val from = order.indexOf(source)
                val to = order.indexOf(target)
                if (from < 0 || to < 0) continue
                val range = if (from <= to) from..to else from downTo to
                return range.map { order[it] }
            }
            return listOf(source, target)
        }
    }
}
