/*
 * Builds a check box with the same background and compound-drawable tinting as TalrerelButton, and
 * a font taken from the flavor strings. The TintableButton setters store the tints, and they are
 * applied when drawables or the background pass through the overridden setters. Unlike the button,
 * setTopColor sets the text color without changing what keepsCustomTextColor returns.
 */
package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import app.deeplink.TypefaceUtils
import app.deeplink.ViewStyleHelper
import app.deeplink.getFlavorString
import com.talrerel.quadenix.android.acova.R
import ui.widgets.TintableButton

/**
 * A check box with the same tinting as TalrerelButton. Only the AttributeSet constructor exists,
 * and the general font is the default typeface.
 */
class TalrerelCheckBox : AppCompatCheckBox, TintableButton {
    private var backgroundTint: ColorStateList? = null
    private var drawableTint: ColorStateList? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Only the style attributes are applied here; compound drawables from attributes are not.
        ViewStyleHelper.applyStyleAttributes(this, attrs)
        if (!isInEditMode) {
            val typeface = TypefaceUtils.getTypefaceFromAttrs(
                context,
                attrs,
                context.getFlavorString(R.string.font_general)
            )
            if (typeface != null) {
                setTypeface(typeface)
            }
        }
        // Passes the current text through setText once more, after the typeface and style
        // attributes are in place.
        setText(text)
    }

    override fun setBackgroundTint(value: ColorStateList?) {
        backgroundTint = value
        if (value != null) {
            ViewStyleHelper.setBackgroundKeepPadding(this, background)
        }
    }

    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        val tintedLeft = ViewStyleHelper.tintDrawable(left, drawableTint, true)
        val tintedTop = ViewStyleHelper.tintDrawable(top, drawableTint, true)
        val tintedRight = ViewStyleHelper.tintDrawable(right, drawableTint, true)
        val tintedBottom = ViewStyleHelper.tintDrawable(bottom, drawableTint, true)
        super.setCompoundDrawables(tintedLeft, tintedTop, tintedRight, tintedBottom)

        try {
            // LTR and any other direction map left to start; only RTL swaps, making the right
            // drawable the start so each one stays on its physical side.
            when (layoutDirection) {
                View.LAYOUT_DIRECTION_LTR -> {
                    setCompoundDrawablesRelative(tintedLeft, tintedTop, tintedRight, tintedBottom)
                }
                View.LAYOUT_DIRECTION_RTL -> {
                    setCompoundDrawablesRelative(tintedRight, tintedTop, tintedLeft, tintedBottom)
                }
                else -> {
                    setCompoundDrawablesRelative(tintedLeft, tintedTop, tintedRight, tintedBottom)
                }
            }
        } catch (e: NoSuchMethodError) {
            try {
                setCompoundDrawablesRelative(tintedLeft, tintedTop, tintedRight, tintedBottom)
            } catch (e: NoSuchMethodError) {
            }
        }
    }

    /**
     * Feeds the current left, top, right and bottom drawables back through setCompoundDrawables so
     * they pick up the new tint.
     */
    override fun setDrawableTint(value: ColorStateList?) {
        drawableTint = value
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
        refreshDrawableState()
    }

    override fun keepsCustomTextColor(): Boolean {
        return ViewStyleHelper.hasCustomTextColor(this)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewStyleHelper.tintDrawable(background, backgroundTint, false))
    }

    override fun setTopColor(colorStateList: ColorStateList?) {
        // A null color is ignored and leaves the text color unchanged.
        colorStateList?.let {
            setTextColor(colorStateList)
        }
    }
}
