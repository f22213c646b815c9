/*
 * Wraps a single String id, and two instances are equal when ids match.
 */
package com.soltenia.topik.bean

data class GCourseBean(
    val id: String
)
