/*
 * Holds two sign-in counts, one for this cycle, one overall.
 */
package com.soltenia.topik.bean

data class SignDaysBean(val thisCycleCount:Int,val allCount:Int)
