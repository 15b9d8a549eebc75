/*
 * Builds an image view that holds a pending Glide request and starts it only once the view has a
 * positive width and height, tinting its image like TalrerelImageButton. set stores the request
 * and tries it at once, onSizeChanged tries again after every size change, and detaching drops the
 * request. The builder is kept after loading, so each later size change with positive dimensions
 * issues the load again.
 */
package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.deeplink.ViewStyleHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.manager.RequestManagerRetriever
import java.util.Objects
import ui.widgets.TintableButton
import com.bumptech.glide.util.Util as HashCombiner

/**
 * An image view that defers a Glide load until it has a non-zero size, and tints its image with a
 * MULTIPLY color filter like TalrerelImageButton.
 */
open class TalrerelImageView : AppCompatImageView, TintableButton {
    /**
     * The pending Glide load; null before set is called and after detachment.
     */
    private var requestBuilder: RequestBuilder<*>? = null

    private var backgroundTint: ColorStateList? = null
    private var drawableTint: ColorStateList? = null

    /** Set for background images: a new load first clears the view's earlier request. */
    var useRequestManager: Boolean = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ViewStyleHelper.applyStyleAttributes(this, attrs)
    }

    private fun startPendingLoad() {
        val builder = requestBuilder
        // A zero width or height, as before the first layout, leaves the request pending until
        // onSizeChanged fires.
        if (builder != null &&
            width > 0 && height > 0
        ) {
            if (useRequestManager) {
                // Resolve the request manager owning this view (fragment, activity or application)
                // and clear any previous request on it.
                Glide.with(this).clear(this)
            }

            builder.into(this)
        }
    }

    final override fun drawableStateChanged() {
        super.drawableStateChanged()
        // With no tint set, the existing color filter stays; otherwise a stateful tint is resolved
        // for the current state, with the default as fallback.
        drawableTint?.let { drawableTint ->
            if (drawableTint.isStateful) {
                val drawableState = drawableState
                val colorForState = drawableTint.getColorForState(
                    drawableState,
                    drawableTint.defaultColor
                )
                setColorFilter(colorForState, PorterDuff.Mode.MULTIPLY)
                return
            }

            setColorFilter(drawableTint.defaultColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // After detachment, a later size change starts nothing until set is called again.
        requestBuilder = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        startPendingLoad()
    }

    fun set(pendingLoad: RequestBuilder<*>) {
        // Replaces any earlier pending request.
        this.requestBuilder = pendingLoad
        startPendingLoad()
    }

    override fun setBackgroundTint(value: ColorStateList?) {
        backgroundTint = value
        if (value != null) {
            ViewStyleHelper.setBackgroundKeepPadding(this, background)
        }
    }

    override fun setDrawableTint(value: ColorStateList?) {
        drawableTint = value
        refreshDrawableState()
    }

    override fun setTopColor(colorStateList: ColorStateList?) {}

    final override fun keepsCustomTextColor(): Boolean {
        return false
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewStyleHelper.tintDrawable(background, backgroundTint, false))
    }
}
