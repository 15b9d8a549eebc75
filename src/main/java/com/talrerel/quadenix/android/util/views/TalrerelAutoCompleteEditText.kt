package com.talrerel.quadenix.android.util.views

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import app.deeplink.TypefaceUtils
import app.deeplink.ViewStyleHelper.applyStyleAttributes
import app.deeplink.getFlavorString
import app.deeplink.ViewStyleHelper.hasCustomTextColor
import app.deeplink.ViewStyleHelper.hideKeyboard
import app.deeplink.ViewStyleHelper.setBackgroundKeepPadding
import app.deeplink.ViewStyleHelper.tintDrawable
import com.talrerel.quadenix.android.acova.R
import ui.widgets.TintableButton

/**
 * An [android.widget.AutoCompleteTextView] restoring the system UI
 * and forwarding its editor actions to an external listener.
 */
class TalrerelAutoCompleteEditText(context: Context) :
    AppCompatAutoCompleteTextView(context), TintableButton, TextView.OnEditorActionListener {
    /** The initial visibility of the status bar and navigation bar.  */
    private var savedSystemUiVisibility: Int? = null
    private var drawableTint: ColorStateList? = null

    /**
     * A store for the [android.widget.TextView.OnEditorActionListener] preventing
     * override from other view. [.onEditorAction] is responsible
     * to forward its call to this second one.
     */
    private var externalEditorActionListener: OnEditorActionListener? = null

    private var backgroundTint: ColorStateList? = null

    /**
     * Restores the system UI visibility saved at construction on the top most parent.
     */
    fun restoreSystemUi() {
        // Null when the view was not built with an Activity context, or on Android R and newer;
        // nothing is restored then.
        if (savedSystemUiVisibility != null) {
            // Get the top most parent.
            var activityContent: ViewParent? = parent
            // Stops at the outermost ancestor that is still a View; the view root above it is not
            // a View.
            while (activityContent != null && activityContent.parent is View) {
                activityContent = activityContent.parent
            }
            // Matches the save in init, which is also limited to versions below R.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // A detached view has no parent, so the flags are applied to this view instead.
                val safeView: View = activityContent as View? ?: this
                safeView.systemUiVisibility = savedSystemUiVisibility!!
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Runs before super, while the view is still attached.
        hideKeyboard(this)
        restoreSystemUi()
        super.onDetachedFromWindow()
    }

    /**
     * Restores the system UI on [EditorInfo.IME_ACTION_UNSPECIFIED] and
     * [EditorInfo.IME_ACTION_DONE], then forwards the call to the external listener.
     *
     * [EditorInfo.IME_ACTION_NEXT] and [EditorInfo.IME_ACTION_PREVIOUS]
     * aren't handled.
     *
     * @see TextView.OnEditorActionListener.onEditorAction
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_UNSPECIFIED, EditorInfo.IME_ACTION_DONE -> restoreSystemUi()
        }

        // Forward the current call to the activity such as
        // an initially registered TextView.OnEditorActionListener.
        if (externalEditorActionListener != null) {
            // Returns true only when the external listener consumed the action; false lets
            // TextView run its default handling.
            if (externalEditorActionListener!!.onEditorAction(v, actionId, event)) {
                return true
            }
        }
        return false
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (!focused) {
            restoreSystemUi()
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    /**
     * Ensure to restore the UI without mandatory action from the user.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            restoreSystemUi()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun setBackgroundTint(tint: ColorStateList?) {
        backgroundTint = tint
        if (tint != null) {
            // Re-applies the current background so setBackground tints it. A null tint leaves the
            // existing background as it was.
            setBackgroundKeepPadding(this, background)
        }
    }

    /**
     * Every compound drawable set here passes through tintDrawable with the current drawableTint,
     * including calls from setDrawableTint.
     */
    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        val leftDrawable = tintDrawable(left, drawableTint, true)
        val topDrawable = tintDrawable(top, drawableTint, true)
        val rightDrawable = tintDrawable(right, drawableTint, true)
        val bottomDrawable = tintDrawable(bottom, drawableTint, true)
        super.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable)
        try {
            // In RTL, left maps to end and right maps to start for the relative variant.
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                setCompoundDrawablesRelative(rightDrawable, topDrawable, leftDrawable, bottomDrawable)
            } else {
                setCompoundDrawablesRelative(leftDrawable, topDrawable, rightDrawable, bottomDrawable)
            }
        } catch (e: NoSuchMethodError) {
            try {
                // Platforms without the relative method raise NoSuchMethodError; the absolute
                // drawables set above still apply.
                setCompoundDrawablesRelative(leftDrawable, topDrawable, rightDrawable, bottomDrawable)
            } catch (e: NoSuchMethodError) {
            }
        }
    }

    override fun setDrawableTint(tint: ColorStateList?) {
        drawableTint = tint
        // Re-sends the current drawables so the new tint is applied to each one.
        val drawables = compoundDrawables
        setCompoundDrawables(
            drawables[0], drawables[1],
            drawables[2], drawables[3]
        )
        refreshDrawableState()
    }

    /**
     * Equivalent to [TextView.isOpaque] as we can't override the
     * method from the ancestor.
     *
     * @return Refer to [TextView.isOpaque].
     */
    override fun keepsCustomTextColor(): Boolean {
        return hasCustomTextColor(this)
    }

    override fun setBackground(drawable: Drawable?) {
        super.setBackground(tintDrawable(drawable, backgroundTint, false))
    }

    override fun setOnEditorActionListener(externalListener: OnEditorActionListener) {
        // This view stays TextView's registered listener (set in init); the caller's listener is
        // only stored for forwarding, so restoreSystemUi always runs first.
        externalEditorActionListener = externalListener
    }

    override fun setTopColor(colorSet: ColorStateList?) {
        if (colorSet != null) {
            setTextColor(colorSet)
        }
    }

    init {
        // Save system UI visibility before changing it.
        if (context is Activity) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // Read once, at construction, from the Activity's decor view.
                savedSystemUiVisibility = context.window.decorView.systemUiVisibility
            }
        }

        // Set a OnEditorActionListener into the parent like TextView.
        super.setOnEditorActionListener(this)

        // Suggestions appear after a single typed character.
        threshold = 1
        applyStyleAttributes(this, null)
        if (!isInEditMode) {
            // Apply the general font.
            val font = TypefaceUtils.getTypefaceFromAttrs(
                this.context, null,
                getFlavorString(context, R.string.font_general)
            )
            if (font != null) {
                typeface = font
            }
        }

        // Ready the current edition once others initialization are done.
        setText(text)
    }
}
