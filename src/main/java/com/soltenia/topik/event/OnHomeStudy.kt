package com.soltenia.topik.event

class OnHomeStudy
