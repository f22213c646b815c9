package com.soltenia.topik.event

data class TabNumber(val count: Int)
