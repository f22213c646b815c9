/*
 * Immutable holder of seven strings that Gson can fill from JSON.
 */
package com.soltenia.topik.bean

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON key "package" to packages, since package is a Kotlin keyword.
 */
data class WeChatPaySignBean(
    val appid: String,
    val partnerid: String,
    val prepayid: String,
    @SerializedName("package")
    val packages: String,
    val timestamp: String,
    val noncestr: String,
    val sign: String
)
