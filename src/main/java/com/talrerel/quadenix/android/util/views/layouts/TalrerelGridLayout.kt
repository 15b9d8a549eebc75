/*
 * Style attributes are applied from XML at construction, and the stored tint list is applied to
 * each background through ViewStyleHelper; drawable and top-color tints are ignored.
 */
package com.talrerel.quadenix.android.util.views.layouts

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.gridlayout.widget.GridLayout
import app.deeplink.ViewStyleHelper
import ui.widgets.TintableButton

/**
 * Allows runtime background tint changing on a [GridLayout].
 */
class TalrerelGridLayout(context: Context, attrs: AttributeSet) : GridLayout(context, attrs), TintableButton {
    private var tintList: ColorStateList? = null

    init {
        ViewStyleHelper.applyStyleAttributes(this, attrs)
    }

    override fun setBackgroundTint(tint: ColorStateList?) {
        tintList = tint
        // A null tint is stored, but the current background is not re-set, so it keeps its old
        // tint until the next setBackground.
        tint?.also { ViewStyleHelper.setBackgroundKeepPadding(this, background) }
    }

    override fun setDrawableTint(tint: ColorStateList?) {
        // Do nothing.
    }

    override fun setTopColor(tint: ColorStateList?) {
        // Do nothing.
    }

    override fun keepsCustomTextColor(): Boolean = false

    /**
     * Also runs during the superclass constructor, when tintList is still null, so an XML
     * background goes through untinted.
     */
    override fun setBackground(background: Drawable?) = super.setBackground(ViewStyleHelper.tintDrawable(background, tintList, false))
}
