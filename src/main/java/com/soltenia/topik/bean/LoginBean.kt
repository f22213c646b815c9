/*
 * Holds two non-null strings, name and token; equality compares both fields.
 */
package com.soltenia.topik.bean

data class LoginBean(val `name`: String,val `token`: String)
