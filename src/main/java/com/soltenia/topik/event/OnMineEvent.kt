package com.soltenia.topik.event

data class OnMineEvent(val headPath: String)
