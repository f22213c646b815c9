/*
 * Shows a screen titled for posting a comment. Setup only styles the title bar and sets its text,
 * with no input handling or back listener.
 */
package com.soltenia.topik.view.activity

import android.os.Bundle
import com.soltenia.topik.R
import com.soltenia.topik.base.BaseActivity
import com.soltenia.topik.lib.BindContentView
import kotlinx.android.synthetic.main.activity_leave_star.*

@BindContentView(R.layout.activity_leave_star)
class LeaveStarActivity:BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        title_bar_s_text.text="发表评论"

    }

}
