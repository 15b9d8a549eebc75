/*
 * Builds a button that styles itself from XML attributes and a flavor font, and tints its compound
 * drawables and background through ViewStyleHelper. The TintableButton setters store a tint first,
 * then set the current drawables or background again so the overridden setCompoundDrawables and
 * setBackground apply it. Each drawable update also places the physical sides into relative start
 * and end slots according to layout direction. Once setTopColor receives a color,
 * keepsCustomTextColor returns false from then on.
 */
package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import app.deeplink.TypefaceUtils
import app.deeplink.ViewStyleHelper
import app.deeplink.getFlavorString
import com.talrerel.quadenix.android.acova.R
import ui.widgets.TintableButton

class TalrerelButton : AppCompatButton, TintableButton {
    private var backgroundTint: ColorStateList? = null
    private var drawableTint: ColorStateList? = null
    /**
     * Set once setTopColor receives a non-null color and never cleared, so keepsCustomTextColor
     * stays false afterwards.
     */
    private var topColorSet = false

    constructor(context: Context) : super(context) {
        initAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        ViewStyleHelper.applyCompoundDrawables(this, attrs)
        ViewStyleHelper.applyStyleAttributes(this, attrs)
        // The flavor font lookup is skipped in the layout editor preview, and a null typeface
        // leaves the default font in place.
        if (!isInEditMode) {
            val typeface = TypefaceUtils.getTypefaceFromAttrs(
                context,
                attrs,
                context.getFlavorString(R.string.font_buttons)
            )
            if (typeface != null) {
                setTypeface(typeface)
            }
        }
    }

    /**
     * Set the [Drawable] resource identifiers to use for the left, top and right
     * icons. The bottom icon is resolved from resource 0.
     *
     * @param left   Resource identifier of the left icon. Pass 0 if you don't want an icon.
     * @param top    Resource identifier of the top icon. Pass 0 if you don't want an icon.
     * @param right  Resource identifier of the right icon. Pass 0 if you don't want an icon.
     */
    fun setIconResources(
        @DrawableRes left: Int,
        @DrawableRes top: Int,
        @DrawableRes right: Int
    ) {
        val leftDrawable = ViewStyleHelper.getDrawableOrNull(context, left)
        val topDrawable = ViewStyleHelper.getDrawableOrNull(context, top)
        val rightDrawable = ViewStyleHelper.getDrawableOrNull(context, right)
        val bottomDrawable = ViewStyleHelper.getDrawableOrNull(context, 0)
        // TextView routes this call into setCompoundDrawables after setting bounds, so the icons
        // get the current drawable tint.
        this.setCompoundDrawablesWithIntrinsicBounds(
            leftDrawable,
            topDrawable,
            rightDrawable,
            bottomDrawable
        )
    }

    override fun setBackgroundTint(value: ColorStateList?) {
        backgroundTint = value
        // A null tint is stored, but the current background is not set again, so its existing tint
        // stays until the next setBackground.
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
            // In RTL the start side is the right, so the right drawable goes in as start and each
            // drawable stays on its given side; for example, left L and right R give start R and
            // end L.
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                setCompoundDrawablesRelative(tintedRight, tintedTop, tintedLeft, tintedBottom)
            } else {
                setCompoundDrawablesRelative(tintedLeft, tintedTop, tintedRight, tintedBottom)
            }
        } catch (e: NoSuchMethodError) {
            try {
                setCompoundDrawablesRelative(tintedLeft, tintedTop, tintedRight, tintedBottom)
            } catch (e: NoSuchMethodError) {

            }
        }
    }

    override fun setDrawableTint(value: ColorStateList?) {
        drawableTint = value
        // compoundDrawables holds left, top, right and bottom; feeding them back re-tints them
        // with the new value.
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
        refreshDrawableState()
    }

    override fun setTopColor(colorStateList: ColorStateList?) {
        colorStateList?.let {
            topColorSet = true
            setTextColor(colorStateList)
        }
    }

    /**
     * True only when no top color was forced and the helper reports a custom text color.
     */
    override fun keepsCustomTextColor(): Boolean = !topColorSet && ViewStyleHelper.hasCustomTextColor(this)

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewStyleHelper.tintDrawable(background, backgroundTint, false))
    }
}
