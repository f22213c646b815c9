/*
 * Thin Glide wrappers that load a URL into a view. Every request is started with AppContext rather
 * than a screen, so it is not tied to an activity lifecycle. Each helper sets its own options:
 * rounded corners, a small preview thumbnail, high priority, or an error image for avatars.
 */
package com.soltenia.topik.utils

import android.text.TextUtils
import android.widget.ImageView
import com.soltenia.topik.R
import com.soltenia.topik.app.AppContext
import com.soltenia.topik.widget.CircleImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

object GlideUtil {
    fun loadRoundImage(url: String?, imageView: ImageView, radius: Int) {
        val options: RequestOptions =
            RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                .transforms(CenterCrop(), RoundedCorners(radius))
        // A null URL returns at once and leaves the view's current image in place.
        if (url == null) {
            return
        } else if (TextUtils.isEmpty(url)) {
            Glide.with(AppContext).load(url).apply(options).into(imageView)
        } else {
            Glide.with(AppContext).load(url).apply(options).into(imageView)
        }
    }

    fun loadThumb(url: String?, imageView: ImageView) {

        // The preview request decodes at 108 by 80 and skips the disk cache; it is shown until the
        // full image arrives.
        Glide.with(AppContext).load(url).thumbnail(
            Glide.with(AppContext).load(url).override(108, 80).diskCacheStrategy(DiskCacheStrategy.NONE)
        ).into(imageView)
    }

    fun loadImage(url: String?, imageView: ImageView?) {
        if (url == null) {
            return
        }
        val options: RequestOptions = RequestOptions().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
        // A null view throws here.
        Glide.with(AppContext).load(url).apply(options).into(imageView!!)
    }

    fun loadHead(url: String?, imageView: CircleImageView) {
        // If the load fails, the view shows R.mipmap.boys instead.
        val options: RequestOptions = RequestOptions().priority(Priority.HIGH).error(R.mipmap.boys)
            .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
        Glide.with(AppContext).load(url).apply(options).into(imageView)
    }

}
