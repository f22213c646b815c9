/*
 * Hosts two tabs, exam news and entertainment news, in a ViewPager linked to a TabLayout, and the
 * back image closes the screen.
 */
package com.soltenia.topik.view.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.soltenia.topik.R
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.view.adapter.PagerAdapter
import com.soltenia.topik.view.fragment.EnterFragment
import com.soltenia.topik.view.fragment.ExamInfoFragment
import com.soltenia.topik.viewmodel.InformationViewModel
import kotlinx.android.synthetic.main.activity_information.*

@BindContentView(R.layout.activity_information)
class InformationActivity : BaseVMActivity<InformationViewModel>(){

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        // Titles and fragments are built in matching order, exam info first and the other tab
        // second, and both lists go to PagerAdapter together.
        val titles = ArrayList<String>()
        titles.add("考试资讯")
        titles.add("娱乐资讯")
        val fmLists= ArrayList<Fragment>()
        fmLists.add(ExamInfoFragment.create())
        fmLists.add(EnterFragment.create())
        newViewPager.adapter= PagerAdapter(this,supportFragmentManager,fmLists,titles)
        // This must come after the adapter is set, because TabLayout builds its tabs from the
        // pager's adapter.
        tabLayout.setupWithViewPager(newViewPager)
    }

    override fun initData() {
        super.initData()
        infoImg.setOnClickListener{finish()}
    }

    override fun startObserve() {
        super.startObserve()
        // The apply block is empty, so this screen observes nothing from its view model.
        mViewModel.apply { }
    }
}
