/*
 * Lists grammar courses in a vertical RecyclerView through GCourseAdapter. No network or view
 * model is involved: the entries are built locally when the view is set up.
 */
package com.soltenia.topik.view.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.soltenia.topik.R
import com.soltenia.topik.base.BaseActivity
import com.soltenia.topik.bean.GCourseBean
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.adapter.GCourseAdapter
import kotlinx.android.synthetic.main.activity_grammar_course.*

@BindContentView(R.layout.activity_grammar_course)
class GrammarCourseActivity : BaseActivity() {
    val mList=ArrayList<GCourseBean>()

    private val gCourseAdapter by lazy { GCourseAdapter() }


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        title_bar_s_text.text="语法课程"
        title_bar_s_img.setOnClickListener{finish()}
        courseRecycler.layoutManager=LinearLayoutManager(this)



        // The range 1 until 9 excludes 9, so the list gets eight beans holding the strings "1"
        // through "8".
        for (i in 1 until 9) {
            val gCourse=GCourseBean(i.toString())
            mList.add(gCourse)
        }

        gCourseAdapter.setNewInstance(mList)
        courseRecycler.adapter=gCourseAdapter

    }



}
