/*
 * Builds an image button that tints its image with a MULTIPLY color filter, picking the color from
 * the drawable tint for the current drawable state. Its background is tinted through
 * ViewStyleHelper. It has no text, so the text-color hooks do nothing.
 */
package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import app.deeplink.ViewStyleHelper
import ui.widgets.TintableButton

class TalrerelImageButton : AppCompatImageButton, TintableButton {
    private var backgroundTint: ColorStateList? = null
    private var drawableTint: ColorStateList? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ViewStyleHelper.applyStyleAttributes(this, attrs)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // With no tint set, the existing color filter is left unchanged.
        drawableTint?.let { drawableTint ->
            if (drawableTint.isStateful) {
                val drawableState = drawableState
                // Picks the color for the current state and falls back to the default; for
                // example, a tint with a pressed color gives that color while pressed.
                val colorForState = drawableTint.getColorForState(
                    drawableState,
                    drawableTint.defaultColor
                )
                setColorFilter(colorForState, PorterDuff.Mode.MULTIPLY)
                return
            }

            setColorFilter(drawableTint.defaultColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun setBackgroundTint(value: ColorStateList?) {
        backgroundTint = value
        // The background is applied again even for a null tint, unlike the text-based views.
        ViewStyleHelper.setBackgroundKeepPadding(
            this,
            background
        )
    }

    override fun setDrawableTint(value: ColorStateList?) {
        drawableTint = value
        // Triggers drawableStateChanged, which applies the new tint.
        refreshDrawableState()
    }

    override fun setTopColor(colorStateList: ColorStateList?) {}

    override fun keepsCustomTextColor(): Boolean {
        return false
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewStyleHelper.tintDrawable(background, backgroundTint, false))
    }
}
