/*
 * Lets the user type feedback and submit it. The submit click reads the edit text and, if it is
 * non-empty, sends a two-entry map with the token and the message to the view model's addFeedBack.
 * The observer on feedBackResult shows a success toast and clears the box when the result is 1,
 * and shows a retry toast otherwise.
 */
package com.soltenia.topik.view.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.ext.showToast
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.viewmodel.FeedBackViewModel
import kotlinx.android.synthetic.main.activity_feed_back.*

@BindContentView(R.layout.activity_feed_back)
class FeedBackActivity :BaseVMActivity<FeedBackViewModel>(){



    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        immersiveStatusBar(R.color.colorPrimaryDark,false)
        title_bar_text.text="意见反馈"
        title_bar_finish.setOnClickListener{finish()}
    }

    override fun initData() {
        super.initData()
        addFeedBack.setOnClickListener{
            if (getString().isEmpty()){
                showToast("请输入您的意见")
            }else{
                val map=LinkedHashMap<String,String>()
                map[TopikAndroid.tokenName] = TopikAndroid.token
                map["msg"]=getString()
                mViewModel.addFeedBack(map)
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.feedBackResult.observe(this, Observer {
            // Null and every value other than 1 both go to the failure branch, so a missing result
            // counts as a failed submission.
            if (it==null || it!=1){
                showToast("提交失败，请重试")
            }else{
                showToast("提交成功")
                feedBackEdt.setText("")
            }
        })
    }


   // Reads the edit text anew on each call, so the click handler reads it once to test it and
   // again to send it.
   fun getString():String=feedBackEdt.text.toString()
}
