package com.soltenia.topik.event

data class OnHomeExam(val examAt: String)
