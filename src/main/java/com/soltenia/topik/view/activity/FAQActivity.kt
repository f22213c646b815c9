/*
 * Lists FAQ entries whose rows can be expanded. The request sent in initView returns through the
 * view model's mList, and each update is appended to the adapter. Tapping an item's image flips
 * that entry's isOpen flag and redraws the list.
 */
package com.soltenia.topik.view.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.adapter.FAQAdapter
import com.soltenia.topik.viewmodel.FaqViewModel
import com.soltenia.topik.widget.RecycleViewDivider

@BindContentView(R.layout.activity_f_a_q)
class FAQActivity:BaseVMActivity<FaqViewModel>() {
    private val faqAdapter by lazy { FAQAdapter() }
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        findViewById<TextView>(R.id.title_bar_s_text).setText("常见问题")
        findViewById<ImageView>(R.id.title_bar_s_img).setOnClickListener {
            finish()
        }
        // The token is sent under the key TopikAndroid.tokenName; results arrive only through the
        // observer in startObserve.
        val map= mutableMapOf<String,String>()
        map[TopikAndroid.tokenName]=TopikAndroid.token
        mViewModel.getFaqData(map)
        findViewById<RecyclerView>(R.id.FAQRecyclerView).layoutManager=LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.FAQRecyclerView).adapter=faqAdapter
        // Adds a divider of thickness 2, in type_line_color, between the rows of the vertical
        // list.
        findViewById<RecyclerView>(R.id.FAQRecyclerView).addItemDecoration(RecycleViewDivider(this,LinearLayoutManager.VERTICAL,2,resources.getColor(
            R.color.type_line_color)))
        //点击事件
        faqAdapter.addChildClickViewIds(R.id.itemFaqImg)
        faqAdapter.setOnItemChildClickListener { adapter, view, position ->
            faqAdapter.data[position].isOpen=!faqAdapter.data[position].isOpen
            faqAdapter.notifyDataSetChanged()
        }
    }
    override fun startObserve() {
        super.startObserve()
        mViewModel.mList.observe(this,{
            // Each emission is appended, so repeated emissions add rows rather than replace them.
            faqAdapter.addData(it)
        })
    }
}
