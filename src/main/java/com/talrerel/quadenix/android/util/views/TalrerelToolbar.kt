/*
 * A Toolbar that applies shared style attributes when it is built and tints its background with a
 * stored tint. The text colour, drawable tint and custom text colour parts of TintableButton do
 * nothing here.
 */
package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import app.deeplink.ViewStyleHelper.applyStyleAttributes
import app.deeplink.ViewStyleHelper.setBackgroundKeepPadding
import app.deeplink.ViewStyleHelper.tintDrawable
import ui.widgets.TintableButton

class TalrerelToolbar(context: Context, attrs: AttributeSet) :
    Toolbar(context, attrs),
    TintableButton {
    /**
     * Tint applied by setBackground to each background set after it. It stays null until
     * setBackgroundTint is called.
     */
    private var backgroundTint: ColorStateList? = null

    init {
        applyStyleAttributes(this, attrs)
    }

    override fun setTopColor(colors: ColorStateList?) {}

    override fun setDrawableTint(tint: ColorStateList?) {}

    override fun keepsCustomTextColor(): Boolean = false

    /**
     * Keeps the new tint, which may be null, and then passes the current background to
     * setBackgroundKeepPadding.
     */
    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        setBackgroundKeepPadding(this, background)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(tintDrawable(background, backgroundTint, false))
    }
}
