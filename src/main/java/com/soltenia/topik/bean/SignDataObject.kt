/*
 * Carries sign-in status, prize flag and prize title as immutable values.
 */
package com.soltenia.topik.bean

data class SignDataObject(val is_sign:Int,val is_prize:Int,val prize_title:String)  // 1已签到 0未签到
