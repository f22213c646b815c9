/*
 * An immutable pair of strings; data-class equality compares day_at and title.
 */
package com.soltenia.topik.bean

data class ClockPrizesBean(val day_at:String,val title:String)
