/*
 * Wraps a single non-null name string in an immutable data class.
 */
package com.soltenia.topik.bean

data class MineCollectBean(val `name`: String)
