/*
 * Holds a single mutable visibility flag that callers can toggle in place.
 */
package com.soltenia.topik.bean

data class NewWordBean(
    /**
     * 是否可见
     */
    var isVisiable: Boolean
)
