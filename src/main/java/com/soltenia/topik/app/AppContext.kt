package com.soltenia.topik.app

import android.content.ContextWrapper

//全局Application上下文
object AppContext : ContextWrapper(app)
