/*
 * Feeds the home banner. onCreateHolder builds each page as a full-size, center-cropped ImageView
 * with rounded corners of radius 20, and onBindView loads the BannerBean's src into it with Glide.
 */
package com.soltenia.topik.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.soltenia.topik.bean.BannerBean
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class HomeBannerAdapter(banners: List<BannerBean>) :
        BannerAdapter<BannerBean, HomeBannerAdapter.ImageHolder>(banners) {
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        // parent is asserted non-null, so a null parent throws here.
        val imageView = ImageView(parent!!.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        BannerUtils.setBannerRound(imageView, 20f)
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: BannerBean, position: Int, size: Int) {
        Glide.with(holder.itemView)
                .load(data.src)
                .into(holder.imageView)
    }

    class ImageHolder(view: View): RecyclerView.ViewHolder(view){
        /**
         * The holder's view is the bare ImageView made in onCreateHolder, which is why this cast
         * holds for holders built there.
         */
        var imageView : ImageView = view as ImageView
    }
}
