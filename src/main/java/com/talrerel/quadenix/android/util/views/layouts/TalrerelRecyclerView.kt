package com.talrerel.quadenix.android.util.views.layouts

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import app.deeplink.ViewStyleHelper
import ui.widgets.TintableButton

/**
 * A recycler view whose background can be tinted.
 */
class TalrerelRecyclerView(
    context: Context,
    attrs: AttributeSet,
) : RecyclerView(context, attrs), TintableButton {
    // region Fields
    private var backgroundTint: ColorStateList? = null
        /**
         * Custom setter to keep track of the color tint.
         */
    override fun setBackgroundTint(value: ColorStateList?) {
            // Must be stored before the background is set again, because setBackground reads
            // backgroundTint to tint the drawable.
            backgroundTint = value

            // Set the current background again, keeping the padding, so that the new tint is applied.
            if (value != null) {
                ViewStyleHelper.setBackgroundKeepPadding(this, background)
            }
        }
    // endregion

    // region Init
    init {
        // Placed after the backgroundTint declaration so its null initializer cannot overwrite a
        // tint set while style attributes are applied.
        ViewStyleHelper.applyStyleAttributes(this, attrs)
    }

    // endregion
    // region Overrides
    override fun keepsCustomTextColor() = false

    /**
     * Only the background is tinted here, so the drawable and top colours from TintableButton are
     * ignored.
     */
    override fun setDrawableTint(value: ColorStateList?) = Unit

    override fun setTopColor(value: ColorStateList?) = Unit

    /**
     * Tint the given background with [backgroundTint] before setting it.
     */
    override fun setBackground(background: Drawable?) =
        super.setBackground(
            ViewStyleHelper.tintDrawable(background, backgroundTint, false),
        )
    // endregion
}
