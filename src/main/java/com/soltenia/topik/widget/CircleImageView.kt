package com.soltenia.topik.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView that draws its image centre-cropped into the largest circle that fits its content area.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shaderMatrix = Matrix()
    private var bitmapDrawable: Drawable? = null
    private var bitmap: Bitmap? = null

    override fun onDraw(canvas: Canvas) {
        val d = drawable ?: return
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        if (w <= 0 || h <= 0) return
        val image = bitmapOf(d, w, h)
        val diameter = minOf(w, h).toFloat()
        val cx = paddingLeft + w / 2f
        val cy = paddingTop + h / 2f
        val scale = maxOf(diameter / image.width, diameter / image.height)
        shaderMatrix.setScale(scale, scale)
        shaderMatrix.postTranslate(cx - image.width * scale / 2f, cy - image.height * scale / 2f)
        val shader = BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        shader.setLocalMatrix(shaderMatrix)
        paint.shader = shader
        canvas.drawCircle(cx, cy, diameter / 2f, paint)
    }

    private fun bitmapOf(d: Drawable, w: Int, h: Int): Bitmap {
        if (d is BitmapDrawable && d.bitmap != null) return d.bitmap
        val cached = bitmap
        if (d === bitmapDrawable && cached != null) return cached
        val bw = if (d.intrinsicWidth > 0) d.intrinsicWidth else w
        val bh = if (d.intrinsicHeight > 0) d.intrinsicHeight else h
        val b = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        d.setBounds(0, 0, bw, bh)
        d.draw(c)
        bitmapDrawable = d
        bitmap = b
        return b
    }
}
