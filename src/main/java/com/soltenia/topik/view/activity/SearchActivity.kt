/*
 * A search screen that only sets up its title bar: it tints the status bar with colorPrimaryDark,
 * shows the title 搜索 (search), hides the search icon and lets the finish icon close the screen.
 */
package com.soltenia.topik.view.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.soltenia.topik.R
import com.soltenia.topik.base.BaseActivity
import com.soltenia.topik.lib.BindContentView

@BindContentView(layoutResId = R.layout.activity_search)
class SearchActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        immersiveStatusBar(R.color.colorPrimaryDark, false)
        findViewById<TextView>(R.id.title_bar_text).text = "搜索"
        findViewById<ImageView>(R.id.title_bar_search).visibility = View.GONE
        findViewById<ImageView>(R.id.title_bar_finish).setOnClickListener { finish() }
    }

}
