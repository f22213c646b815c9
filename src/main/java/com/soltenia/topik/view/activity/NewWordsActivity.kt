/*
 * Shows a list of ten placeholder word entries, each created with its flag false; tapping an
 * entry's image flips that entry's isVisiable flag and redraws only that row. initView sets up the
 * status bar, the title and the back button, fills mList, and gives the list to the adapter.
 */
package com.soltenia.topik.view.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.soltenia.topik.R
import com.soltenia.topik.base.BaseActivity
import com.soltenia.topik.bean.NewWordBean
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.adapter.NewWordAdapter
import kotlinx.android.synthetic.main.activity_new_words.*

@BindContentView(layoutResId = R.layout.activity_new_words)
class NewWordsActivity : BaseActivity() {
    private val mList = ArrayList<NewWordBean>()
    private val newWordAdapter by lazy { NewWordAdapter() }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        immersiveStatusBar(R.color.transparent_color,false)
        title_bar_text!!.text = "生词本"
        title_bar_finish!!.setOnClickListener {
            finish()
        }

        for (j in 0 until 10) {
            val bean = NewWordBean(false)
            mList.add(bean)
        }
        newWordRecycler.layoutManager = LinearLayoutManager(this)
        newWordRecycler.adapter = newWordAdapter
        newWordAdapter.setNewInstance(mList)
        // Registers the image id so that taps on it reach the child-click listener below.
        newWordAdapter.addChildClickViewIds(R.id.itemNewWordImg)
        // Flips the flag on the mList entry at the tapped position. For example, tapping row 3
        // toggles mList[3] and redraws only row 3.
        newWordAdapter.setOnItemChildClickListener { adapter, view, position ->
            mList[position].isVisiable = !mList[position].isVisiable
            newWordAdapter.notifyItemChanged(position)
        }
    }

}
