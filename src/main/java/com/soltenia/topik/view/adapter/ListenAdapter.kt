/*
 * Lists listening sentences with their Korean and Chinese text. Each row gets a play button and a
 * refresh button, which call play() and refresh() on the listener set through setListenPlayMedia.
 * With no listener set, a play tap only changes the icon. The play icon switches between
 * listen_play and listen_stop on each tap, driven by a flag that belongs to that bind.
 */
package com.soltenia.topik.view.adapter

import android.view.View
import android.widget.ImageView
import com.soltenia.topik.R
import com.soltenia.topik.bean.ListenPlayBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ListenAdapter(layout: Int = R.layout.item_listen_word) :
    BaseQuickAdapter<ListenPlayBean, BaseViewHolder>(layout) {

    private var listenPlayMedia: ListenPlayMedia? = null

    interface ListenPlayMedia {
        fun play()
        fun refresh()
    }

    var mPosition = -1

    fun setListenPlayMedia(listenPlayMedia: ListenPlayMedia?) {
        this.listenPlayMedia = listenPlayMedia
    }

    override fun convert(holder: BaseViewHolder, item: ListenPlayBean) {
        holder.setText(R.id.item_kr, item.body_kr)
            .setText(R.id.item_cn, item.body_cn)
        val playImg = holder.getView<ImageView>(R.id.item_play)
        val refreshImg = holder.getView<ImageView>(R.id.item_refresh)
        // Starts at true on every bind and is captured only by this row's click listener. The
        // first tap sets it to false and shows listen_play; the next tap shows listen_stop again.
        var playing = true
        playImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (listenPlayMedia != null) {
                    listenPlayMedia?.let {
                        it.play()
                    }
                }
                if (playing) {
                    playing = false
                    playImg.setImageResource(R.mipmap.listen_play)
                } else {
                    playing = true
                    playImg.setImageResource(R.mipmap.listen_stop)
                }
            }
        })

        refreshImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (listenPlayMedia != null) {
                    listenPlayMedia?.let {
                        it.refresh()
                    }
                }
            }
        })
    }
}
