/*
 * Constraint layout that passes every background through ViewStyleHelper.tintDrawable with a tint
 * list set at runtime; drawable and top-color tints are ignored.
 */
package com.talrerel.quadenix.android.util.views.layouts

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.deeplink.ViewStyleHelper
import ui.widgets.TintableButton

class TalrerelConstraintLayout(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs), TintableButton {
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
