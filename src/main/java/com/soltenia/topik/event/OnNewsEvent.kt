package com.soltenia.topik.event

class OnNewsEvent
