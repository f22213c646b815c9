/*
 * Shows an introduction page. Setup puts the app's version name under the title, then asks the
 * view model for content using the token and a fixed id of "3". When dataBean emits, the title is
 * filled in and the body is rendered as HTML.
 */
package com.soltenia.topik.view.activity

import android.os.Bundle
import android.text.Html
import androidx.lifecycle.Observer
import com.soltenia.topik.R
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseVMActivity
import com.soltenia.topik.lib.BindContentView
import com.soltenia.topik.viewmodel.FunctionViewModel
import kotlinx.android.synthetic.main.activity_function.*

@BindContentView(R.layout.activity_function)
class FunctionActivity:BaseVMActivity<FunctionViewModel>() {


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bleakTitleBar()
        title_bar_s_text.text="功能介绍"
        title_bar_s_img.setOnClickListener{finish()}
        functionVersion.text="Version ${getVersion()}"
    }

    override fun initData() {
        super.initData()
        val map = LinkedHashMap<String,String>()
        map[TopikAndroid.tokenName] = TopikAndroid.token
        map["id"]="3"
        mViewModel.getFunctionContent(map)
    }


    override fun startObserve() {
        super.startObserve()
        mViewModel.dataBean.observe(this, Observer {
            functionTitle.text= it.title
            functionContent.text= Html.fromHtml(it.body)
        })
    }



    // Looks up the version name for this app's own package. If the lookup throws, the stack trace
    // is printed and "1.0.0" is returned, so the label still gets a version string.
    private fun getVersion():String?{
        return  try {
            val packageManager = packageManager
            //通过包名获取包相关信息
            val packageInfo = packageManager.getPackageInfo(packageName,0)
            //直接返回版本名字
            packageInfo.versionName
        }catch (e:Exception){
            e.printStackTrace()
            "1.0.0"
        }

    }
}
