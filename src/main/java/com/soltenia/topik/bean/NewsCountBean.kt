package com.soltenia.topik.bean

/**
 * 消息中心数量
 */
data class NewsCountBean(
        val allSysCount: Int,
        val allEventCount: Int,
        val unreadSysCount: Int,
        val unreadEventCount: Int,
        val unreadSysTxt: String,
        val unreadEventTxt: String,
        val sysAt: String,
        val eventAt: String
)
