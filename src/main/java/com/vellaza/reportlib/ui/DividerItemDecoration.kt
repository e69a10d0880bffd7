/*
 * Draws the line_divider drawable under every visible child of a RecyclerView, spanning from the
 * left padding plus 120 px to the width minus 120 px, and as tall as the drawable's intrinsic
 * height.
 */
package com.vellaza.reportlib.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.vellaza.reportlib.R

class DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * The drawable is null if the resource cannot be loaded, and then the !! below throws as soon
     * as there is a child to draw.
     */
    private val divider: Drawable? = ContextCompat.getDrawable(context, R.drawable.line_divider)

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Divider is inset by a fixed 120px on both sides
        val left = parent.paddingLeft + 120
        val right = parent.width - 120
        val childCount = parent.childCount

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val layoutParams = child.layoutParams as RecyclerView.LayoutParams


            // The line starts below the child's bottom margin: a bottom of 300, a margin of 8 and
            // an intrinsic height of 2 give bounds 308 to 310.
            val top = child.bottom + layoutParams.bottomMargin
            val bottom = top + divider!!.intrinsicHeight

            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
    }


}
