/*
 * Shows the result of a finished practice round. The title and the right and wrong counts come
 * from the launching intent's extras. They become summary text, plus an image and tip chosen by
 * comparing the two counts.
 */
package com.soltenia.topik.view.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.soltenia.topik.R
import com.soltenia.topik.base.BaseActivity
import com.soltenia.topik.lib.BindContentView

@BindContentView(R.layout.activity_exam_over)
class ExamOverActivity:BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        immersiveStatusBar(R.color.transparent_color,false)
        findViewById<ImageView>(R.id.title_bar_finish).setOnClickListener {
            finish()
        }
    }
    override fun initData() {
        super.initData()
        // Both counts are read from a non-null extras bundle; if the intent carries no extras at
        // all, these lines throw.
        val error=	intent.extras!!.getInt("error")
        val right = intent.extras!!.getInt("right")
        findViewById<TextView>(R.id.zonghe).text=intent.extras?.getString("title")
        findViewById<TextView>(R.id.examOverTitle).text="本次"+intent.extras?.getString("title")+"练习完成"
        findViewById<TextView>(R.id.examOverNum).text="答对了"+right+"道题，答错了"+error+"道题"
        // Only a strict majority counts as success: 5 right and 5 wrong falls to the else branch.
        if (right>error){
            findViewById<ImageView>(R.id.examOverImg).setImageResource(R.mipmap.kaixin)
            findViewById<TextView>(R.id.examOverTip).text="非常棒哦~"
        }else{
            findViewById<ImageView>(R.id.examOverImg).setImageResource(R.mipmap.nanguo)
            findViewById<TextView>(R.id.examOverTip).text="下次继续努力~"
        }
    }
}
