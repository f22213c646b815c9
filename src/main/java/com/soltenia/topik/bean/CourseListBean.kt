/*
 * Data class holding one course id string, compared by that id alone.
 */
package com.soltenia.topik.bean

data class CourseListBean(
    val id: String,//课程id
)
