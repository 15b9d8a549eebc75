package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

class GradientFilterImageView(context: Context, attrs: AttributeSet) : TalrerelImageView(context, attrs) {

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // This view cannot draw: it always fails with a NullPointerException.
        throw NullPointerException()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The superclass handles the size change before the throw, so its state is already
        // updated.
        super.onSizeChanged(w, h, oldw, oldh)

        throw NullPointerException()
    }
}
