/*
 * Extends the androidx card so that the elevation read from XML, and every later elevation change,
 * also becomes the max card elevation.
 */
package com.talrerel.quadenix.android.util.views.layouts

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.R

// Card view whose max elevation always follows its elevation.
class CardView(context: Context, attrs: AttributeSet) : androidx.cardview.widget.CardView(context, attrs) {

    init {
        with(context.obtainStyledAttributes(attrs, R.styleable.CardView)) {
            setMaxCardElevation(getDimension(R.styleable.CardView_cardElevation, maxCardElevation))
            cardElevation = getDimension(R.styleable.CardView_cardElevation, maxCardElevation)
            recycle()
        }
    }

    override fun setCardElevation(elevation: Float) {
        // The max is set before delegating, so it already equals the new elevation when the base
        // class applies it.
        maxCardElevation = elevation
        super.setCardElevation(elevation)
    }
}
