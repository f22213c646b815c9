/*
 * Wraps a single title string; data-class equality compares only that title.
 */
package com.soltenia.topik.bean

data class TrueTopikBean(val title : String)
