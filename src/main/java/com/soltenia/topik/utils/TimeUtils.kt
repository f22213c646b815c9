/*
 * Declares an empty singleton object that holds no state or functions.
 */
package com.soltenia.topik.utils

object TimeUtils {
}
