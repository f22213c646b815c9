/*
 * Shows the screen at the end of a round of words. It fills the title from the "title" extra and
 * picks the message and button text by the "flag" extra. The user can close it, give up the whole
 * session, move on to spelling, or start another round, and each of the last two choices copies
 * the needed launch extras into a new bundle before finishing this screen.
 */
package com.soltenia.topik.view.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.soltenia.topik.R
import com.soltenia.topik.base.BaseActivity
import com.soltenia.topik.lib.BindContentView

@BindContentView(layoutResId = R.layout.activity_study_over)
class StudyOverActivity: BaseActivity() {

    /**
     * Holds the "flag" extra as text, and the study button's listener reads it again later, so it
     * is set in initView before any click can happen.
     */
    var flag = ""

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        immersiveStatusBar(R.color.transparent_color, false)

        findViewById<TextView>(R.id.overTitle).text = intent.extras?.getString("title").toString()

        flag = intent.extras?.getString("flag").toString()

        // Only the exact text "new" selects the learning texts. Any other flag, including a
        // missing one that toString() turns into the text "null", shows the review texts.
        if(flag == "new"){
            findViewById<TextView>(R.id.overContent).text = "本组单词学习完成"
            findViewById<TextView>(R.id.goStudy).text = "继续学习"
        }else{
            findViewById<TextView>(R.id.overContent).text = "本组单词复习完成"
            findViewById<TextView>(R.id.goStudy).text = "继续复习"
        }

        findViewById<ImageView>(R.id.title_bar_finish).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })

        //放弃编辑，返回选取单页面
        findViewById<TextView>(R.id.overGiveUpEdt).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // Closes the other screens of this flow that are still held, and the safe calls
                // skip any that are null. This screen finishes last.
                ReadyStudyActivity.readyStudyActivity?.finish()
                WordActivity.wordsActivity?.finish()
                finish()

            }
        })

        //学习拼写
        findViewById<TextView>(R.id.overStartEdt).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                var bundle = Bundle()
                // The word, ids and cnWord extras are copied through as text, so the spelling
                // screen gets the same group of words.
                bundle.putString("word",intent.extras?.getString("word").toString())
                bundle.putString("ids",intent.extras?.getString("ids").toString())
                bundle.putString("cnWord",intent.extras?.getString("cnWord").toString())

                startActivity(SpellActivity::class.java,bundle)
                finish()

            }
        })

        findViewById<TextView>(R.id.goStudy).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                var bundle = Bundle()
                // The flag read at start-up travels on as "from", so the next study round keeps
                // the same new, review or error mode; error mode also needs its index and bookId.
                bundle.putString("from",flag)
                // If there is no "index" extra, the next round gets 1.
                bundle.putInt("index",intent.getIntExtra("index",1))
                bundle.putString("bookId",intent.extras?.getString("bookId"))
                bundle.putString("title",findViewById<TextView>(R.id.overTitle).text.toString())
                startActivity(WordStudyActivity::class.java,bundle)
                finish()

            }
        })

    }

}
