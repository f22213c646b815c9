/*
 * An immutable record of an integer id and the string fields src and url.
 */
package com.soltenia.topik.bean

data class BannerBean(val id:Int, val src:String, val url:String)
