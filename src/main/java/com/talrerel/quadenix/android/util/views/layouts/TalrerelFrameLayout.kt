/*
 * Frame layout that passes every background through ViewStyleHelper.tintDrawable with a tint list
 * set at runtime; drawable and top-color tints are ignored.
 */
package com.talrerel.quadenix.android.util.views.layouts

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import app.deeplink.ViewStyleHelper
import ui.widgets.TintableButton

class TalrerelFrameLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), TintableButton {

    private var tintList: ColorStateList? = null

    init {
        ViewStyleHelper.applyStyleAttributes(this, attrs)
    }

    override fun setBackgroundTint(tint: ColorStateList?) {
        tintList = tint
        // Re-sets the current background even for a null tint, so clearing the tint re-runs
        // tintDrawable without one.
        ViewStyleHelper.setBackgroundKeepPadding(this, background)
    }

    override fun setDrawableTint(tint: ColorStateList?) {
        // Do nothing
    }

    override fun setTopColor(tint: ColorStateList?) {
        // Do nothing
    }

    override fun keepsCustomTextColor(): Boolean = false

    override fun setBackground(background: Drawable?) {
        // Also runs during the superclass constructor, when tintList is still null, so an XML
        // background goes through untinted.
        super.setBackground(ViewStyleHelper.tintDrawable(background, tintList, false))
    }
}
