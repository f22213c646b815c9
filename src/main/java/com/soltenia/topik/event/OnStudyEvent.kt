package com.soltenia.topik.event

class OnStudyEvent {
    var title: String = ""
    var content: String = ""
}
