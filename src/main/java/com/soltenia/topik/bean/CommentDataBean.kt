package com.soltenia.topik.bean

/**
 * 评论表实体
 */
data class CommentDataBean (val name:String)
