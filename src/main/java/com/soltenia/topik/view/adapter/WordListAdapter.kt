/*
 * Binds each WordListBean to a word-book row: title, description falling back to title2, a trimmed
 * price, a learner-count line, a cover loaded through GlideUtil, and a status label shown only
 * when is_use is 1.
 */
package com.soltenia.topik.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.soltenia.topik.R
import com.soltenia.topik.bean.WordListBean
import com.soltenia.topik.utils.GlideUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WordListAdapter(layoutResId: Int=R.layout.item_word_list) : BaseQuickAdapter<WordListBean, BaseViewHolder>(layoutResId){

      var flag: String?=null

    override fun convert(holder: BaseViewHolder, item: WordListBean) {
              // The description falls back to title2 only when desc is null. Every ".00" in the
              // price text is removed, so "19.00" shows "19" and "19.50" stays unchanged.
              holder.setText(R.id.itemWordListTitle,item.title.toString()).setText(R.id.itemWordListContent,if (item.desc==null)item.title2 else item.desc)
                  .setText(R.id.itemWordListPrice,"${item.price}".replace(".00",""))
        val courseNumTv =holder.getView<TextView>(R.id.itemCourseNum)
               // A null buy_count selects the longer line built from word_count and use_count.
               // Otherwise only buy_count is shown, for example "120人正在学习".
               if (item.buy_count==null){
                   courseNumTv.text="单词量"+item.word_count+" | "+item.use_count+"人正在学习"
               }else{
                   courseNumTv.text="${item.buy_count}"+"人正在学习"
               }

        // Covers that already contain "http" are loaded as given. All others are treated as
        // scheme-relative and receive an "https:" prefix.
        if (item.cover.contains("http")){
            GlideUtil.loadRoundImage(item.cover.toString(),holder.getView<ImageView>(R.id.itemWordListImg),15)
        }else{
            GlideUtil.loadRoundImage("https:"+item.cover,holder.getView<ImageView>(R.id.itemWordListImg),15)
        }

           val statTv =holder.getView<TextView>(R.id.itemWordListStat)
                // Only is_use equal to 1 shows the status label. Any other value hides it and
                // frees its space through GONE.
                if (item.is_use==1){
                    statTv.visibility=View.VISIBLE
                }else{
                    statTv.visibility=View.GONE
                }
    }
}
