/*
 * Groups exactly four HomeDataBean values into one immutable value, compared by content.
 */
package com.soltenia.topik.bean

data class HomeModelBtn(val btn1:HomeDataBean,val btn2: HomeDataBean,val btn3: HomeDataBean,val btn4: HomeDataBean,)
