/*
 * Supplies images for HTML text shown in a TextView. Each request returns an empty
 * LevelListDrawable at once, and Glide fills it in later. When the bitmap arrives, it is added as
 * level 1 and sized, and the TextView's text is reassigned so the layout is rebuilt around the
 * image.
 */
package com.soltenia.topik.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

/*
 * 异步加载 html 格式中的图片
 * */
class HtmlImageGetter(val context: Context, val textView: TextView) : Html.ImageGetter {


    /**
     * 异步加载图片，加载完成后调用 invalidate() 并
     * 通过 textView.text = textView.text 重新设置文本内容
     */
    override fun getDrawable(source: String?): Drawable? {
        val levelDrawable = LevelListDrawable()

        Glide.with(context).asBitmap().load(source).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap, transition: Transition<in Bitmap>?
            ) {
                val drawable = BitmapDrawable(resource)
                levelDrawable.addLevel(1, 1, drawable)


                // Width is capped only above 820 px, and then it becomes 800, while the height is
                // kept. So a 1000x600 bitmap gets 800x600 bounds and is squeezed rather than
                // scaled in proportion.
                levelDrawable.setBounds(
                    0, 0, if (resource.width > 820) {
                        800
                    } else {
                        resource.width
                    }, resource.height
                )
                levelDrawable.level = 1
                textView.invalidate()
                textView.text = textView.text
            }

        })

        return levelDrawable
    }
}
