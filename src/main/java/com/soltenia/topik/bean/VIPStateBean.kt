/*
 * Immutable record where isVip and expire_days are Ints and expire_at is kept as a String.
 */
package com.soltenia.topik.bean

data class VIPStateBean(val isVip: Int, val expire_at: String, val expire_days: Int)
