package com.soltenia.topik.event

data class OnMineNameEvent(val nickName: String?)
