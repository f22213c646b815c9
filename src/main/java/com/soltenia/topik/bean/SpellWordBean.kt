/*
 * Mutable data holder: word, cnWord and ids strings, plus a Boolean isTrue; every field can be
 * reassigned.
 */
package com.soltenia.topik.bean

data class SpellWordBean(var word: String,var cnWord : String,var ids : String,var isTrue : Boolean)
