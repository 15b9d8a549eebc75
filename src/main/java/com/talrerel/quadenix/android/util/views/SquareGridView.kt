/*
 * A plain view with one nullable color array; onDraw, onSizeChanged, onMeasure and setTexture each
 * read that array, and onSizeChanged also works out the width inside the horizontal padding.
 */
package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.graphics.Canvas
import android.view.View

class SquareGridView : View {
    // Never assigned, so each method below stops with a NullPointerException when it reads it
    private var colors: IntArray? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        colors!!
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // View width less left and right padding: 300 wide with 16 on each side gives 268.
        val wide = width - (paddingRight + paddingLeft)
        colors!!
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        colors!!
    }

    fun setTexture(texture: Int) {
        colors!!
    }

    constructor(context: Context?) : super(context)
}
