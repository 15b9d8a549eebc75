/*
 * Builds a text field that tints like the other TintableButton views and puts back the window's
 * saved system UI visibility flags when editing ends. Below API R it records the activity decor
 * view's flags at construction. It writes them back on focus loss, on done or unspecified editor
 * actions, on release of the back key and on detach. It registers itself as TextView's
 * editor-action listener and forwards events to an outside listener stored by the overridden
 * setOnEditorActionListener. On focus loss it also hands the current text to an optional callback.
 */
package com.talrerel.quadenix.android.util.views

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.deeplink.TypefaceUtils
import app.deeplink.ViewStyleHelper
import app.deeplink.getFlavorString
import com.google.android.material.textfield.TextInputEditText
import com.talrerel.quadenix.android.acova.R
import ui.widgets.TintableButton

open class TalrerelEditText : TextInputEditText, TintableButton, TextView.OnEditorActionListener {
    private var backgroundTint: ColorStateList? = null
    private var drawableTint: ColorStateList? = null
    /**
     * Null when the view was not built with an Activity context or runs on API R or later;
     * restoreSystemUiVisibility then does nothing.
     */
    private var savedSystemUiVisibility: Int? = null
    /**
     * The outside listener; this view stays the one registered with TextView and calls this
     * listener after its own handling.
     */
    private var onEditorActionListener: TextView.OnEditorActionListener? = null
    /**
     * Called with the context and the text each time the field loses focus.
     */
    private var editTextListener: ((Context, String) -> Unit)? = null

    constructor(context: Context) : super(context, null) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        if (context is Activity) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                val savedFlags = context.window.decorView.systemUiVisibility
                savedSystemUiVisibility = savedFlags
            }
        }
        // Registers through super because the override below only stores the outside listener, so
        // that override cannot replace this view as TextView's listener.
        super.setOnEditorActionListener(this)
        ViewStyleHelper.applyCompoundDrawables(this, attrs)
        ViewStyleHelper.applyStyleAttributes(this, attrs)
        if (!isInEditMode) {
            val typeface = TypefaceUtils.getTypefaceFromAttrs(
                this.context,
                attrs,
                context.getFlavorString(R.string.font_general)
            )
            if (typeface != null) {
                setTypeface(typeface)
            }
        }

        setText(text)
    }

    private fun restoreSystemUiVisibility() {
        savedSystemUiVisibility?.let {
            var root: ViewParent? = parent
            // Climbs to the topmost ancestor whose parent is not a View; with no parent at all,
            // root stays null and the flags go on this view.
            while (root != null && root.parent is View) {
                root = root.parent
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                (if (root == null) this else root as View).systemUiVisibility = it
            }
        }
    }

    final override fun onDetachedFromWindow() {
        // Hides the keyboard and restores the flags before the superclass detach runs.
        ViewStyleHelper.hideKeyboard(this)
        this.restoreSystemUiVisibility()
        super.onDetachedFromWindow()
    }

    final override fun onEditorAction(
        view: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Only unspecified and done actions restore the flags; other actions, such as next, leave
        // them as they are.
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
            this.restoreSystemUiVisibility()
        }

        onEditorActionListener?.let { listener ->
            if (listener.onEditorAction(view, actionId, event)) return true
        }

        // Returning false lets TextView carry out its default action handling when no outside
        // listener consumed the event.
        return false
    }

    override fun onFocusChanged(
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        if (!focused) {
            this.restoreSystemUiVisibility()

            // A null text is reported to the callback as an empty string.
            val text = text ?: ""
            editTextListener?.invoke(context, text.toString())
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    final override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Reacts only to the release of the back key and still passes the event on, so the event
        // is not consumed here.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            this.restoreSystemUiVisibility()
        }

        return super.onKeyPreIme(keyCode, event)
    }

    override fun setBackgroundTint(value: ColorStateList?) {
        backgroundTint = value
        if (value != null) {
            ViewStyleHelper.setBackgroundKeepPadding(this, background)
        }
    }

    final override fun setCompoundDrawables(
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
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
        refreshDrawableState()
    }

    override fun setTopColor(colorStateList: ColorStateList?) {
        colorStateList?.let {
            setTextColor(colorStateList)
        }
    }

    final override fun keepsCustomTextColor(): Boolean {
        return ViewStyleHelper.hasCustomTextColor(this)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewStyleHelper.tintDrawable(background, backgroundTint, false))
    }

    fun setEditTextListener(listener: ((Context, String) -> Unit)?) {
        editTextListener = listener
    }

    override fun setOnEditorActionListener(l: TextView.OnEditorActionListener?) {
        onEditorActionListener = l
    }
}
