/*
 * Carries four required, non-null strings as one immutable data value, compared field by field.
 */
package com.soltenia.topik.bean

data class HomeUrlBean(val `dict`:String,val goal: String,val exam_reg: String,val overseas_sign: String
)
