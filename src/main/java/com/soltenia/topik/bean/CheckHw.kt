/*
 * An immutable data class that wraps the single string field huawei_check.
 */
package com.soltenia.topik.bean

data class CheckHw(
    val huawei_check: String
)
