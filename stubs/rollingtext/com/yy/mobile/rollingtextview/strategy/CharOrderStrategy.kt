// Stand-in for RollingText's CharOrderStrategy: picks the characters a column rolls through.
package com.yy.mobile.rollingtextview.strategy

interface CharOrderStrategy {
    /** The characters shown in turn while rolling from [source] to [target]; '\u0000' is blank. */
    fun findCharOrder(source: Char, target: Char, orders: List<CharSequence>): List<Char>
}
