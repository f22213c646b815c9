/*
 * A LinearLayoutManager with the default vertical orientation that always reports it cannot scroll
 * horizontally.
 */
package com.soltenia.topik.utils

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class MyLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun canScrollHorizontally(): Boolean {
        return false
    }
}
