/*
 * Scales ViewPager2 pages by their offset from the centre. A centred page is full size, and a page
 * one slot away shrinks linearly to 90% width and 80% height. For example, position -0.5 gives
 * scaleX 0.95 and scaleY 0.9.
 */
package com.soltenia.topik.utils

import android.view.View

import androidx.viewpager2.widget.ViewPager2

class TransFormer : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        if (position >= -1 && position <= 0) {
                page.scaleX = 1 + 0.1f * position
                page.scaleY = 1 + position * 0.2f

        } else if (position > 0 && position < 1) {
                page.scaleX = 1 - 0.1f * position
                page.scaleY = 1 - position * 0.2f

        } else {
            page.scaleX = 0.9f
            page.scaleY = 0.8f


        }

    }


}
