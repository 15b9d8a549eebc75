package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.talrerel.quadenix.android.acova.R

class BookmarkImageView(context: Context, attrs: AttributeSet) : TalrerelImageView(context, attrs) {

    var bookmarked: Boolean = false
        set(value) {
            field = value
            // Rebuilds the drawable state so selectors keyed on state_bookmarked update right
            // away.
            refreshDrawableState()
        }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so mergeDrawableStates can append the bookmarked state
        // without overflowing the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)

        if (bookmarked) {
            View.mergeDrawableStates(drawableState, BOOKMARKED_STATE_SET)
        }
        return drawableState
    }

    companion object {
        val BOOKMARKED_STATE_SET = intArrayOf(R.attr.state_bookmarked)
    }
}
