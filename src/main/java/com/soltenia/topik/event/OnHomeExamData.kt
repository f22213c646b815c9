package com.soltenia.topik.event

data class OnHomeExamData(val data: String)
