/*
 * A ScrollView that applies shared style attributes when it is built and tints its background with
 * a stored tint. The text colour, drawable tint and custom text colour parts of TintableButton do
 * nothing here.
 */
package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ScrollView
import app.deeplink.ViewStyleHelper.applyStyleAttributes
import app.deeplink.ViewStyleHelper.setBackgroundKeepPadding
import app.deeplink.ViewStyleHelper.tintDrawable
import ui.widgets.TintableButton

class TalrerelScrollView(context: Context, attrs: AttributeSet) :
    ScrollView(context, attrs),
    TintableButton {
    /**
     * Tint applied by setBackground to every background set afterwards. It is null until
     * setBackgroundTint runs.
     */
    private var backgroundTint: ColorStateList? = null

    init {
        applyStyleAttributes(this, attrs)
    }

    override fun setTopColor(colors: ColorStateList?) {}

    override fun setDrawableTint(tint: ColorStateList?) {}

    override fun keepsCustomTextColor(): Boolean = false

    /**
     * Stores the tint first, then hands the current background to setBackgroundKeepPadding. The
     * tint is replaced even when it is null.
     */
    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        setBackgroundKeepPadding(this, background)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(tintDrawable(background, backgroundTint, false))
    }
}
