/*
 * Copies the source bitmap into a same-sized ARGB_8888 bitmap through a clamped shader, drawing it
 * as a rounded rectangle. It then recycles the source and returns the copy, as Picasso's
 * Transformation contract requires when a new bitmap is returned.
 */
package com.vellaza.infocenterlib.ui

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Picasso transformation for folder and page pictures: rounds the corners (a tenth of the shorter
 * side).
 */
class ImageTransformation : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // For example, a 400×300 image gets a radius of 30 pixels, and a 5-pixel side gives 0.5.
        val radius = minOf(source.width, source.height) / 10f
        Canvas(output).drawRoundRect(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), radius, radius, paint)
        source.recycle()
        return output
    }

    /**
     * A fixed key is enough because the output depends only on the input image. Picasso uses this
     * key to cache the transformed result.
     */
    override fun key(): String = "rounded_corners"
}
