/*
 * Styles and animates Android views from one stateless singleton, so all state lives on the views
 * themselves: tags, layout params and running animators. Button styling runs in two stages.
 * applyStyleAttributes or applyStyle fills a StyleParams, then applyButtonStyle resolves colour
 * and stroke resources for the chosen style, builds a GradientDrawable with per-corner radii and
 * hands the background, drawable tint and text colour to the TintableButton. Size changes go from
 * expandView or collapseView into animateSize, which can wrap the resize in child fades through
 * fadeOutViews and fadeInViews. expandView, collapseView, the slide helpers and setTextAnimated
 * call cancelAnimations before starting, and measureView is the measuring step shared by all of
 * them.
 */
package app.deeplink

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Looper
import android.text.Spannable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.graphics.drawable.DrawableWrapperCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.WrappedDrawable
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.talrerel.quadenix.android.acova.R

import ui.widgets.LazyContentHolder
import ui.widgets.TintableButton
import ui.widgets.TintableButton.ButtonShape
import ui.widgets.TintableButton.ButtonStyle
import util.AppUtils

import java.io.Serializable
import kotlin.math.max
import kotlin.math.min

/**
 * Holds no fields of its own, so every helper can be called from anywhere with only the view it is
 * given.
 */
object ViewStyleHelper {
    /**
     * Mutable style description passed from attribute parsing into applyButtonStyle, which also
     * writes into it: it fills backgroundTint when it is null, overwrites topColor for every
     * listed style and may fill drawableTint. After a call the instance describes the resolved
     * style, not the caller's original input.
     */
    class StyleParams : Serializable {
        /**
         * A stroke is drawn only when this is true, the resolved stroke width is above 0 and a
         * stroke tint was resolved. It defaults to false, so a fresh instance draws no stroke.
         */
        var hasStroke = false

        /**
         * When true, the new background is wrapped in an InsetDrawable using the button_insets
         * dimensions, so the visible shape is smaller than the view.
         */
        var insetPadding = false

        /**
         * Only NO_OVERRIDE keeps the existing background and just tints it. Any other value, null
         * included, replaces the background with a new GradientDrawable.
         */
        var viewStyle: ButtonStyle? = null

        /**
         * OVAL gives an oval shape. SLIGHTLY_ROUNDED, ROUNDED and ROUNDER pick a radius dimension
         * when cornerRadius is -1. Any other value gives square corners unless cornerRadius is
         * set.
         */
        var shapeStyle: ButtonShape? = null

        /**
         * A value set by the caller wins. When it is null, applyButtonStyle fills it from the
         * style's background colour resource, and falls back to grey_0_fortinting for a style
         * without one.
         */
        var backgroundTint: ColorStateList? = null

        /**
         * When null and useTopColor is true, this takes the resolved topColor before it is passed
         * to setDrawableTint.
         */
        var drawableTint: ColorStateList? = null

        /**
         * Treated as output: every listed style overwrites it, so a value set before
         * applyButtonStyle only survives for NO_OVERRIDE, null or an unlisted style.
         */
        var topColor: ColorStateList? = null

        /**
         * When non-null, this replaces the stroke colour chosen by the style.
         */
        var strokeTint: ColorStateList? = null

        /**
         * Bit mask of the corners to round: 0x1 top-left, 0x2 top-right, 0x4 bottom-left, 0x8
         * bottom-right. The value 0 means all four corners, so 5 (0x1 or 0x4) rounds only the left
         * side.
         */
        var shapeFlags = 0

        /**
         * -1 keeps the style's stroke dimension, and any value from 0 up replaces it. A value of 0
         * therefore removes the stroke, because drawing needs a width above 0.
         */
        var strokeWidth = -1

        /**
         * Radius in pixels. -1 means the radius comes from shapeStyle; 0 and above is used as
         * given.
         */
        var cornerRadius = -1

        /**
         * When true, padding is set to 0 before the new background goes in.
         * setBackgroundKeepPadding then captures and restores that zero padding.
         */
        var clearPadding = false

        /**
         * When false, topColor is neither used as the drawable tint fallback nor passed to
         * setTopColor.
         */
        var useTopColor = true
    }

    /**
     * Setting a background can replace a view's padding with the drawable's own padding. This
     * helper therefore captures the four padding values first and reapplies them after the swap.
     */
    @JvmStatic
    fun setBackgroundKeepPadding(view: View, background: Drawable?) {
        // Left and right are read and written as absolute sides, so padding that was set as
        // relative start/end comes back as plain left/right values.
        val paddingStart = view.paddingLeft
        val paddingTop = view.paddingTop
        val paddingEnd = view.paddingRight
        val paddingBottom = view.paddingBottom
        @Suppress("DEPRECATION")
        view.background = background
        view.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
    }

    @JvmStatic
    fun clearTagAction(view: View) {
        // tag key under which the view keeps its running animators
        (view.getTag(-1323758828) as ViewAnimatorTags?)?.cancelAnimations()
    }

    /**
     * The result may be a new wrapper object rather than the drawable passed in, so callers must
     * use the return value. A null drawable, or an empty-bounds drawable when checkEmpty is true,
     * comes back unchanged and untinted.
     */
    @JvmStatic
    fun tintDrawable(
        drawable: Drawable?,
        colorStateList: ColorStateList?,
        checkEmpty: Boolean,
    ): Drawable? {
        var drawDrawable = drawable
        if (drawable != null && (!checkEmpty || !drawable.bounds.isEmpty)) {
            // Unwrapping first means a drawable that is already wrapped is tinted at its source,
            // not wrapped a second time.
            val compatDrawable = DrawableCompat.unwrap<Drawable>(drawable)
            // The bounds are copied before wrapping and given to the new wrapper, so it draws
            // where the original did.
            val bounds = compatDrawable!!.copyBounds()
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawDrawable = DrawableCompat.wrap(compatDrawable.mutate())
            @Suppress("DEPRECATION")
            DrawableCompat.setTintMode(drawDrawable, PorterDuff.Mode.MULTIPLY)
            DrawableCompat.setTintList(drawDrawable, colorStateList)
            drawDrawable.bounds = bounds
        }
        return drawDrawable
    }

    /**
     * A null view is ignored. The keyboard is hidden for the view's window. With HIDE_NOT_ALWAYS,
     * a keyboard that was shown with SHOW_FORCED stays open.
     */
    @JvmStatic
    fun hideKeyboard(v: View?) {
        if (v == null) return
        (v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            v.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    /**
     * Returns true when the text colours differ from the theme's textColorPrimary. The list built
     * for comparison has a single empty state set and is never stateful, so any stateful
     * textColors counts as custom. A non-stateful list counts as custom only when its default
     * colour differs.
     */
    @JvmStatic
    fun hasCustomTextColor(textView: TextView): Boolean {
        val textColors = textView.textColors
        val context = textView.context
        TypefaceUtils.run {
            // Reads the resource id behind textColorPrimary. The typed array is recycled before
            // the id is used.
            val typedArray = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
            val defaultColor = typedArray.getResourceId(0, 0)
            typedArray.recycle()
            val modified = ColorStateList(
                arrayOf<IntArray>(intArrayOf()),
                intArrayOf(context.getColorCompat(defaultColor))
            )
            // The null check comes first, so the stateful and default-colour comparisons never run
            // on a null list.
            return textColors == null
                    || textColors.isStateful != modified.isStateful
                    || textColors.defaultColor != modified.defaultColor
        }
    }

    /**
     * The styleable indices map to 1 end, 0 bottom, 3 top and 2 start. Existing compound drawables
     * are left untouched when the attributes define none of the four.
     */
    @JvmStatic
    fun applyCompoundDrawables(view: TextView, attrs: AttributeSet?) {
        val typedArray = view.context.obtainStyledAttributes(attrs, AppUtils.compoundDrawableStyleable)
        val end = typedArray.getDrawable(1)
        val bottom = typedArray.getDrawable(0)
        val top = typedArray.getDrawable(3)
        val start = typedArray.getDrawable(2)
        if (start != null || top != null || end != null || bottom != null) {
            // Relative placement means start and end swap sides in right-to-left layouts.
            // Intrinsic bounds size each drawable to its own natural size.
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
        }
        typedArray.recycle()
    }

    /**
     * Parses XML attributes into a StyleParams and applies them. A TintableButton that is not a
     * View is returned from without any styling.
     */
    @JvmStatic
    fun applyStyleAttributes(view: TintableButton, attrs: AttributeSet?) {
        if (view !is View) return
        val ctx = view.context
        val params = StyleParams()
        // These defaults apply when attrs is null or the attribute is absent, so an unstyled
        // button keeps its background through the NO_OVERRIDE path.
        var buttonStyle = ButtonStyle.NO_OVERRIDE.ordinal
        var shapeStyle = ButtonShape.DEFAULT_SHAPE.ordinal
        // With null attrs nothing is read, and every other StyleParams field keeps its class
        // default.
        attrs?.also {
            // indices into the view styleable attribute array
            ctx.obtainStyledAttributes(attrs, AppUtils.shapeViewStyleable).run {
                buttonStyle = getInt(14, buttonStyle)
                shapeStyle = getInt(12, shapeStyle)
                params.backgroundTint = getColorStateList(4)
                params.drawableTint = getColorStateList(9)
                params.shapeFlags = getInt(5, 0)
                // A missing dimension yields -1, which applyButtonStyle reads as "use the style's
                // value".
                params.cornerRadius = getDimensionPixelOffset(6, -1)
                params.clearPadding = getBoolean(10, false)
                params.strokeTint = getColorStateList(7)
                params.strokeWidth = getDimensionPixelOffset(8, -1)
                params.hasStroke = !getBoolean(11, false)
                params.useTopColor = getBoolean(13, true)
                params.insetPadding = getBoolean(3, false)
                recycle()
            }
        }
        // Ordinals are clamped into the enum range: with 20 styles, 99 becomes 19 and -3 becomes
        // 0, so a bad XML value cannot index out of bounds.
        params.viewStyle = ButtonStyle.entries[min(max(buttonStyle, 0), ButtonStyle.entries.size - 1)]
        params.shapeStyle = ButtonShape.entries[min(max(shapeStyle, 0), ButtonShape.entries.size - 1)]
        applyButtonStyle(attrs, view, params)
    }

    /**
     * Posts a DelayedRunnable to the RecyclerView only while the holder's content is visible or
     * not yet created. When content exists and its root is not VISIBLE, nothing is posted.
     */
    fun postWhenVisible(
        view: LazyContentHolder<*>,
        recycler: RecyclerView,
        position: Int,
        runOnNullView: Boolean,
        onEnd: (() -> Unit)? = null,
    ) {
        // Trace: content null makes run return null, and null != false gives true. A visible root
        // gives true, and any other visibility gives false. The same lambda is also handed to the
        // runnable.
        val check: () -> Boolean = { view.content?.run { root.visibility == View.VISIBLE } != false }
        when {
            check.invoke() -> recycler.post(DelayedRunnable(
                check = check,
                runOnNullView = runOnNullView,
                recyclerView = recycler,
                position = position,
                onEnd = onEnd
            ))
        }
    }

    /**
     * Walks through DrawableWrapperCompat and WrappedDrawable wrappers until it reaches a
     * GradientDrawable. Any other drawable type is left unchanged without error.
     */
    @SuppressLint("RestrictedApi")
    fun applyCornerRadii(
        drawable: Drawable?,
        radius: Float,
        roundTopLeft: Boolean,
        roundTopRight: Boolean,
        roundBottomLeft: Boolean,
        roundBottomRight: Boolean,
    ) {
        when {
            drawable == null -> return
            drawable is DrawableWrapperCompat -> {
                applyCornerRadii(
                    drawable = drawable.drawable,
                    radius = radius,
                    roundTopLeft = roundTopLeft,
                    roundTopRight = roundTopRight,
                    roundBottomLeft = roundBottomLeft,
                    roundBottomRight = roundBottomRight,
                )
            }

            drawable is WrappedDrawable -> {
                applyCornerRadii(
                    drawable = drawable.wrappedDrawable,
                    radius = radius,
                    roundTopLeft = roundTopLeft,
                    roundTopRight = roundTopRight,
                    roundBottomLeft = roundBottomLeft,
                    roundBottomRight = roundBottomRight,
                )
            }

            // cornerRadii takes x and y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. Radius 12 with only the top corners rounded gives
            // [12,12,12,12,0,0,0,0]. GradientDrawable uses these radii only for rectangle shapes.
            drawable is GradientDrawable -> {
                drawable.cornerRadii = floatArrayOf(
                    /*top-left*/ if (roundTopLeft) radius else 0f, if (roundTopLeft) radius else 0f,
                    /*top-right*/ if (roundTopRight) radius else 0f, if (roundTopRight) radius else 0f,
                    /*bottom-right*/ if (roundBottomRight) radius else 0f, if (roundBottomRight) radius else 0f,
                    /*bottom-left*/ if (roundBottomLeft) radius else 0f, if (roundBottomLeft) radius else 0f
                )
            }
        }
    }

    /**
     * Changes the existing background in place. All corner flags default to false, so a call with
     * only a radius squares every corner.
     */
    fun applyCornerRadiiKeepBackground(
        view: View,
        radius: Float,
        roundTopLeft: Boolean = false,
        roundTopRight: Boolean = false,
        roundBottomLeft: Boolean = false,
        roundBottomRight: Boolean = false,
    ) {
        // A null background, or one that is not a GradientDrawable or a wrapper of one, passes
        // through applyCornerRadii unchanged.
        val drawable = view.background
        applyCornerRadii(
            drawable = drawable,
            radius = radius,
            roundTopLeft = roundTopLeft,
            roundTopRight = roundTopRight,
            roundBottomLeft = roundBottomLeft,
            roundBottomRight = roundBottomRight,
        )

        @Suppress("DEPRECATION")
        view.background = drawable
    }

    /**
     * Runs in a fixed order. It resolves the corner flags, then the style's stroke and colour
     * defaults, then the caller's stroke overrides, then either tints or replaces the background,
     * and finally applies the drawable tint and text colour. Each step reads values the one before
     * it wrote into params.
     */
    fun applyButtonStyle(
        attrs: AttributeSet?,
        button: TintableButton,
        params: StyleParams,
    ) {
        // Everything after this needs View members, so a non-View TintableButton gets no styling
        // at all.
        if (button !is View) return
        val ctx = button.context
        val topLeft: Boolean
        val topRight: Boolean
        val bottomLeft: Boolean
        val bottomRight: Boolean
        // Example: shapeFlags 0xA sets bits 0x2 and 0x8, which rounds only the right side:
        // top-right and bottom-right.
        when (params.shapeFlags) {
            0 -> {
                topLeft = true
                topRight = true
                bottomLeft = true
                bottomRight = true
            }

            else -> {
                bottomRight = (params.shapeFlags and 0x8) == 0x8
                topLeft = (params.shapeFlags and 0x1) == 0x1
                topRight = (params.shapeFlags and 0x2) == 0x2
                bottomLeft = (params.shapeFlags and 0x4) == 0x4
            }
        }
        // These stay null and 0 for NO_OVERRIDE, a null style or an unlisted style, so there is no
        // stroke unless the caller sets both strokeTint and strokeWidth.
        var strokeTint: ColorStateList? = null
        var strokeWidth = 0
        // Every listed style sets the same three things: its stroke width dimension, a background
        // tint only when the caller gave none, and a stroke colour. It also always overwrites
        // topColor.
        when (params.viewStyle) {
            ButtonStyle.AMBER -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.button_default_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint = AppCompatResources.getColorStateList(ctx, R.color.buttons_background_amber)
                }
                strokeTint = AppCompatResources.getColorStateList(ctx, R.color.button_amber_stroke_color)
                params.topColor = AppCompatResources.getColorStateList(ctx, R.color.button_amber_top_color)
            }

            ButtonStyle.CANCEL -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.button_cancel_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint = AppCompatResources.getColorStateList(ctx, R.color.buttons_background_cancel)
                }
                strokeTint = AppCompatResources.getColorStateList(ctx, R.color.button_cancel_stroke_color)
                params.topColor = AppCompatResources.getColorStateList(ctx, R.color.button_cancel_top_color)
            }

            ButtonStyle.CANCEL_STRONGER -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.button_cancel_stronger_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint =
                        AppCompatResources.getColorStateList(ctx, R.color.buttons_background_cancel_stronger)
                }
                strokeTint = AppCompatResources.getColorStateList(ctx, R.color.button_cancel_stronger_stroke_color)
                params.topColor = AppCompatResources.getColorStateList(ctx, R.color.button_cancel_stronger_top_color)
            }

            ButtonStyle.DARKER -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.button_transparent_darker_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint = AppCompatResources.getColorStateList(ctx, R.color.buttons_background_darker)
                }
                strokeTint = AppCompatResources.getColorStateList(ctx, R.color.button_transparent_darker_stroke_color)
                params.topColor =
                    AppCompatResources.getColorStateList(ctx, R.color.button_transparent_darker_top_color)
            }

            ButtonStyle.DEFAULT_STYLE -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.button_transparent_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint = AppCompatResources.getColorStateList(ctx, R.color.buttons_background)
                }
                strokeTint = AppCompatResources.getColorStateList(ctx, R.color.button_transparent_stroke_color)
                params.topColor = AppCompatResources.getColorStateList(ctx, R.color.button_transparent_top_color)
            }

            ButtonStyle.DIMMED -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.button_dimmed_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint = AppCompatResources.getColorStateList(ctx, R.color.buttons_background_dimmed)
                }
                strokeTint = AppCompatResources.getColorStateList(ctx, R.color.button_dimmed_stroke_color)
                params.topColor = AppCompatResources.getColorStateList(ctx, R.color.button_dimmed_top_color)
            }

            ButtonStyle.OPAQUE -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.button_opaque_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint = AppCompatResources.getColorStateList(ctx, R.color.buttons_background_opaque)
                }
                strokeTint = AppCompatResources.getColorStateList(ctx, R.color.button_opaque_stroke_color)
                params.topColor =
                    AppCompatResources.getColorStateList(ctx, R.color.buttons_background_opaque_top_color)
            }

            ButtonStyle.OPAQUE_INVERSE -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.button_opaque_inverse_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint =
                        AppCompatResources.getColorStateList(ctx, R.color.buttons_background_opaque_inverse)
                }
                strokeTint = AppCompatResources.getColorStateList(ctx, R.color.button_opaque_inverse_stroke_color)
                params.topColor =
                    AppCompatResources.getColorStateList(ctx, R.color.buttons_background_opaque_inverse_top_color)
            }

            ButtonStyle.SPLASHSCREEN_CANCEL -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.splashscreen_cancel_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint =
                        AppCompatResources.getColorStateList(ctx, R.color.buttons_splashscreen_background_cancel)
                }
                strokeTint = AppCompatResources.getColorStateList(ctx, R.color.splashscreen_cancel_stroke_color)
                params.topColor = AppCompatResources.getColorStateList(ctx, R.color.buttons_splashscreen_cancel_top)
            }

            ButtonStyle.SPLASHSCREEN_THEMABLE_NEUTRAL -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.splashscreen_neutral_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint =
                        AppCompatResources.getColorStateList(
                            ctx,
                            R.color.buttons_splashscreen_themable_neutral_background
                        )
                }
                strokeTint =
                    AppCompatResources.getColorStateList(ctx, R.color.splashscreen_themable_neutral_stroke_color)
                params.topColor =
                    AppCompatResources.getColorStateList(ctx, R.color.buttons_splashscreen_themable_neutral_top)
            }

            ButtonStyle.THEMABLE_DEFAULT -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.button_themable_default_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint =
                        AppCompatResources.getColorStateList(ctx, R.color.buttons_themable_default_background)
                }
                strokeTint = AppCompatResources.getColorStateList(ctx, R.color.button_themable_default_stroke_color)
                params.topColor = AppCompatResources.getColorStateList(ctx, R.color.button_themable_default_top_color)
            }

            ButtonStyle.THEMABLE_NEUTRAL -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.button_themable_neutral_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint =
                        AppCompatResources.getColorStateList(ctx, R.color.buttons_themable_neutral_background)
                }
                strokeTint = AppCompatResources.getColorStateList(ctx, R.color.button_themable_neutral_stroke_color)
                params.topColor = AppCompatResources.getColorStateList(ctx, R.color.button_themable_neutral_top_color)
            }

            ButtonStyle.THEMABLE_NEUTRAL_OUTLINE -> {
                strokeWidth =
                    ctx.resources.getDimensionPixelOffset(R.dimen.button_themable_neutral_outline_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint =
                        AppCompatResources.getColorStateList(ctx, R.color.buttons_themable_neutral_outline_background)
                }
                strokeTint =
                    AppCompatResources.getColorStateList(ctx, R.color.buttons_themable_neutral_outline_top_color)
                params.topColor =
                    AppCompatResources.getColorStateList(ctx, R.color.buttons_themable_neutral_outline_top_color)
            }

            ButtonStyle.THEMABLE_OPAQUE -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.button_themable_opaque_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint =
                        AppCompatResources.getColorStateList(ctx, R.color.buttons_themable_opaque_background)
                }
                strokeTint = AppCompatResources.getColorStateList(ctx, R.color.button_themable_opaque_stroke_color)
                params.topColor = AppCompatResources.getColorStateList(ctx, R.color.buttons_themable_opaque_top_color)
            }

            ButtonStyle.THEMABLE_VISUALIZATION -> {
                strokeWidth =
                    ctx.resources.getDimensionPixelOffset(R.dimen.button_themable_visualization_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint =
                        AppCompatResources.getColorStateList(ctx, R.color.buttons_themable_visualization_background)
                }
                strokeTint =
                    AppCompatResources.getColorStateList(ctx, R.color.button_themable_visualization_stroke_color)
                params.topColor =
                    AppCompatResources.getColorStateList(ctx, R.color.button_themable_visualization_top_color)
            }

            ButtonStyle.VALIDATE -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.button_validate_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint =
                        AppCompatResources.getColorStateList(ctx, R.color.buttons_background_validate)
                }
                strokeTint = AppCompatResources.getColorStateList(ctx, R.color.button_validate_stroke_color)
                params.topColor = AppCompatResources.getColorStateList(ctx, R.color.button_validate_top_color)
            }

            ButtonStyle.WHITE_TRANSLUSCENT -> {
                strokeWidth = ctx.resources.getDimensionPixelOffset(R.dimen.button_white_translucent_stroke)
                if (params.backgroundTint == null) {
                    params.backgroundTint =
                        AppCompatResources.getColorStateList(ctx, R.color.buttons_background_white_translucent)
                }
                strokeTint = AppCompatResources.getColorStateList(ctx, R.color.button_white_translucent_stroke_color)
                params.topColor =
                    AppCompatResources.getColorStateList(ctx, R.color.button_white_translucent_top_color)
            }

            else -> {}
        }
        // Caller overrides are applied after the style switch so they win over style defaults. A
        // strokeWidth of -1 leaves the style's width in place.
        params.strokeTint?.also { strokeTint = it }
        when {
            (params.strokeWidth > -1) -> strokeWidth = params.strokeWidth
        }
        when {
            (params.viewStyle == ButtonStyle.NO_OVERRIDE) -> button.setBackgroundTint(params.backgroundTint)
            else -> {
                // Every other style gets a new GradientDrawable on each call, so no two buttons
                // share one background object.
                val drawable = GradientDrawable()
                drawable.shape = when (params.shapeStyle) {
                    ButtonShape.OVAL -> GradientDrawable.OVAL
                    else -> GradientDrawable.RECTANGLE
                }
                // A null tint at this point means the style supplied none, so the background falls
                // back to grey_0_fortinting.
                params.backgroundTint?.also { drawable.setColor(it) }
                    ?: drawable.setColor(AppCompatResources.getColorStateList(ctx, R.color.grey_0_fortinting))
                // Example: cornerRadius 8 gives 8 whatever the shape. With -1, ROUNDED reads
                // button_rounded_radius, and DEFAULT_SHAPE or OVAL gives 0.
                val radius = params.cornerRadius.takeIf { it > -1 } ?: when (params.shapeStyle) {
                    ButtonShape.SLIGHTLY_ROUNDED ->
                        ctx.resources.getDimensionPixelOffset(R.dimen.button_slightly_rounded_radius)

                    ButtonShape.ROUNDED ->
                        ctx.resources.getDimensionPixelOffset(R.dimen.button_rounded_radius)

                    ButtonShape.ROUNDER ->
                        ctx.resources.getDimensionPixelOffset(R.dimen.button_rounder_radius)

                    else -> 0
                }
                applyCornerRadii(
                    drawable = drawable,
                    radius = radius.toFloat(),
                    roundTopLeft = topLeft,
                    roundTopRight = topRight,
                    roundBottomLeft = bottomLeft,
                    roundBottomRight = bottomRight,
                )

                // All three conditions must hold. strokeWidth 0 or a null tint skips the stroke
                // even when hasStroke is true.
                if (params.hasStroke && strokeWidth > 0 && strokeTint != null) {
                    drawable.setStroke(strokeWidth, strokeTint!!)
                }
                // Zeroing happens before setBackgroundKeepPadding, which captures and restores
                // that zero padding, so the cleared padding stays.
                if (params.clearPadding) button.setPadding(0, 0, 0, 0)
                // The insets shrink only the drawn background, by the horizontal inset on left and
                // right and the vertical inset on top and bottom. View bounds and padding stay the
                // same.
                if (params.insetPadding) {
                    val dPadVertical = ctx.resources.getDimensionPixelOffset(R.dimen.button_insets_vertical)
                    val dPadHorizontal = ctx.resources.getDimensionPixelOffset(R.dimen.button_insets_horizontal)
                    setBackgroundKeepPadding(
                        button,
                        InsetDrawable(drawable, dPadHorizontal, dPadVertical, dPadHorizontal, dPadVertical)
                    )
                } else {
                    setBackgroundKeepPadding(button, drawable)
                }
            }
        }
        // Must run after the style switch, because topColor is only filled there.
        if (params.useTopColor && params.drawableTint == null)
            params.drawableTint = params.topColor

        button.setDrawableTint(params.drawableTint)
        // The text colour is kept when useTopColor is false or the button reports it keeps a
        // custom text colour.
        if (params.useTopColor && button.keepsCustomTextColor().not())
            button.setTopColor(params.topColor)
    }

    /**
     * Styles a button from code rather than XML. Every other field keeps its StyleParams default:
     * all corners rounded, style radius, no caller tints and useTopColor on. hasStroke stays
     * false, so no stroke is drawn.
     */
    fun applyStyle(
        view: TintableButton,
        viewStyle: ButtonStyle,
        shapeStyle: ButtonShape,
    ) {
        val params = StyleParams()
        params.viewStyle = viewStyle
        params.shapeStyle = shapeStyle
        applyButtonStyle(null, view, params)
    }

    /**
     * Takes one of three paths. Unchanged text only restores alpha. The fade path fades out, swaps
     * the text and fades back in. Otherwise the text change is animated as a width or height
     * change.
     */
    fun setTextAnimated(
        view: TextView,
        text: CharSequence?,
        duration: Long,
        fade: Boolean,
        onEnd: (() -> Unit)?,
    ) {
        // Cancelled first so a fade or resize still running from an earlier call cannot finish on
        // top of this one.
        cancelAnimations(view)
        when {
            (view.text == text) -> {
                // For unchanged text, onEnd runs right away without waiting for this fade-in to
                // finish.
                if (fade && view.alpha < 1f) {
                    ViewAnimator.create(view, Transition2.ALPHA_IN).apply {
                        this.timing = AnimationMode.ANIMATE
                    }.start()
                }
                onEnd?.invoke()
                return
            }

            (fade) -> {
                // Each fade takes half the duration: 300 ms gives 150 out and 150 in. An odd 301
                // also gives 150 each, because of integer division.
                val half = duration / 2
                ViewAnimator.create(view, Transition2.ALPHA_OUT).apply {
                    this.duration = half
                    // The text is swapped inside the fade-out's onEnd, so it changes while the
                    // view is hidden. onEnd runs only after the fade-in.
                    this.hideOnEnd = true
                    this.onEnd = {
                        view.setTextOnMainThread(text)
                        ViewAnimator.create(view, Transition2.ALPHA_IN).apply {
                            this.duration = half
                            this.onEnd = onEnd
                        }.start()
                    }
                }.start()
            }

            else -> {
                // Measures with the old text, then sets the new text only to measure it, then
                // restores the old text. This yields start and end sizes (margins included) before
                // anything is animated.
                val (startWidth, startHeight) = measureView(view)
                var currentText = view.text
                val startLineCount = view.lineCount
                view.text = text
                val endLineCount = view.lineCount
                val (endWidth, endHeight) = measureView(view)
                val lineDifference = endLineCount.minus(startLineCount)
                // When the new text needs more lines, the restored old text gets that many extra
                // newlines. For example, 1 line old and 3 lines new appends two, so the old text
                // spans the new line count.
                if (lineDifference > 0) {
                    val tmpText = StringBuilder(currentText)
                    repeat((0 until lineDifference).count()) {
                        tmpText.append('\n')
                    }
                    currentText = tmpText.toString()
                }
                view.text = currentText
                // An end width of 0 or less with non-empty new text means the view has no usable
                // measurement yet. The whole call is retried once after the next global layout.
                if (endWidth <= 0 && text.isNullOrEmpty().not()) {
                    val textAfterLayout: () -> Unit = {
                        setTextAnimated(
                            view = view,
                            text = text,
                            duration = duration,
                            fade = fade,
                            onEnd = onEnd,
                        )
                    }
                    view.whenLaidOut(textAfterLayout)
                    return
                }
                // Width and height changes are detected separately. Width takes priority in the
                // animation below, so only one axis is animated per call.
                val dispatchWidthChange = (startWidth != endWidth)
                val dispatchHeightChange = (startHeight != endHeight)
                // A shrinking width sets the text now and leaves nothing for later. A growing or
                // equal width defers the text to a lambda that runs once the size animation ends.
                val changeText = when {
                    startWidth > endWidth -> {
                        // shrink
                        view.setTextOnMainThread(text)
                        null
                    }

                    else -> {
                        // grow or same
                        // animate text first with width to avoid ellipsis
                        {
                            view.setTextOnMainThread(text)
                        }
                    }
                }
                // The deferred text change is passed as onEnd only to the axis that is animated:
                // width when it changes, height only when the width does not.
                val afterChangeText = changeText.takeIf { dispatchWidthChange }
                val afterChangeHeight = changeText.takeIf { dispatchHeightChange && !dispatchWidthChange }

                // With no size change, the text is set now. The deferred lambda, when present,
                // sets the same text again.
                if (!dispatchWidthChange && !dispatchHeightChange) {
                    view.setTextOnMainThread(text)
                    changeText?.invoke()
                }
                when {
                    // 1: horizontal
                    dispatchWidthChange -> animateSize(
                        view = view,
                        from = startWidth,
                        to = endWidth,
                        growDirection = 1,
                        timing = AnimationMode.ANIMATE,
                        resizeDuration = duration,
                        showChildren = false,
                        showInvisible = false,
                        interpolator = null,
                        onEnd = afterChangeText,
                    )

                    // 0: vertical
                    dispatchHeightChange -> animateSize(
                        view = view,
                        from = startHeight,
                        to = endHeight,
                        growDirection = 0,
                        timing = AnimationMode.ANIMATE,
                        resizeDuration = duration,
                        showChildren = false,
                        showInvisible = false,
                        interpolator = null,
                        onEnd = afterChangeHeight,
                    )
                }
            }
        }
    }

    /**
     * Slides the view sideways by whole multiples of its measured width, margins included. Width
     * 400 with offset -1 moves it to -400, and offset 0 brings it back. Both modes end with the
     * view INVISIBLE or GONE, even when it slides back to 0. A null view only runs onEnd.
     */
    fun slideHorizontally(
        view: View?,
        animType: AnimationMode,
        duration: Long,
        invisible: Boolean,
        translationOffset: Int,
        interpolator: TimeInterpolator?,
        onEnd: (() -> Unit)?,
    ) {
        if (view == null) {
            onEnd?.invoke()
            return
        }
        val endVisibility = if (invisible) View.INVISIBLE else View.GONE
        cancelAnimations(view)
        // The target comes from measureView, so it triggers a measure pass on the view, and on its
        // parent when the parent has zero size.
        val translateTo = measuredWidth(view).times(translationOffset)
        when (animType) {
            AnimationMode.INSTANT -> {
                view.translationX = translateTo.toFloat()
                view.visibility = endVisibility
                onEnd?.invoke()
            }

            AnimationMode.ANIMATE -> {
                // Starts from the current translationX, so a slide interrupted midway continues
                // from where it stopped.
                ViewAnimatorTags.animateProperty(
                    view,
                    ViewAnimatorTags.AnimatedProperty.TRANSLATION_X,
                    view.translationX,
                    translateTo.toFloat()
                ).setDuration(duration).apply {
                    // With no interpolator given, DecelerateInterpolator is used.
                    setInterpolator(interpolator ?: DecelerateInterpolator())
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // The listener detaches itself, so it fires at most once for this
                            // animator.
                            removeListener(this)
                            view.visibility = endVisibility
                            onEnd?.invoke()
                        }

                        // On cancel, neither the visibility change nor onEnd runs.
                        override fun onAnimationCancel(animation: Animator) {
                            removeListener(this)
                        }
                    })
                    start()
                }
            }
        }
    }

    /**
     * Vertical twin of slideHorizontally: moves by multiples of the measured height, margins
     * included, then hides the view as INVISIBLE or GONE. A null view only runs onEnd.
     */
    fun slideVertically(
        view: View?,
        animType: AnimationMode,
        duration: Long,
        invisible: Boolean,
        translationOffset: Int,
        interpolator: TimeInterpolator?,
        onEnd: (() -> Unit)?,
    ) {
        if (view == null) {
            onEnd?.invoke()
            return
        }
        val endVisibility = if (invisible) View.INVISIBLE else View.GONE
        cancelAnimations(view)
        // Offset 1 with a measured height of 120 moves the view down to translationY 120.
        val translateTo = measuredHeight(view).times(translationOffset)
        when (animType) {
            AnimationMode.INSTANT -> {
                view.translationY = translateTo.toFloat()
                view.visibility = endVisibility
                onEnd?.invoke()
            }

            AnimationMode.ANIMATE -> {
                // Starts from the current translationY, so a slide interrupted midway continues
                // from where it stopped.
                ViewAnimatorTags.animateProperty(
                    view,
                    ViewAnimatorTags.AnimatedProperty.TRANSLATION_Y,
                    view.translationY,
                    translateTo.toFloat()
                ).setDuration(duration).apply {
                    setInterpolator(interpolator ?: DecelerateInterpolator())
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // Detaches first, then hides the view and runs onEnd. A cancel reaches
                            // neither step.
                            removeListener(this)
                            view.visibility = endVisibility
                            onEnd?.invoke()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            removeListener(this)
                        }
                    })
                    start()
                }
            }
        }
    }

    /**
     * Shows a Snackbar under the view with anchorId, with a styled action, a message of up to 5
     * lines and a red or dark background. Throws IllegalArgumentException when the walk up from
     * the anchor finds no CoordinatorLayout or FrameLayout.
     */
    fun showSnackbar(
        activity: Activity,
        anchorId: Int,
        text: String,
        duration: Int,
        actionText: String? = null,
        onNegativeClick: (() -> Unit)? = null,
        isErrorMessage: Boolean = false,
    ) {
        // When no view has anchorId, this is null, the loop runs once without a match, and the
        // call throws below.
        var anchorParent: View? = activity.findViewById(anchorId)
        // Walk up the tree to look for a CoordinatorLayout
        var foundParent: ViewGroup? = null
        // The walk starts at the anchor itself. A CoordinatorLayout or the content FrameLayout
        // ends the search. Any other FrameLayout is remembered and the search goes on, so without
        // those two the highest FrameLayout seen is used.
        do {
            when (anchorParent) {
                is CoordinatorLayout -> {
                    foundParent = anchorParent
                    break
                }
                is FrameLayout -> {
                    if (anchorParent.id == android.R.id.content) {
                        foundParent = anchorParent
                        break
                    }
                    foundParent = anchorParent
                }
            }
            anchorParent = anchorParent?.parent as? View
        } while (anchorParent != null)
        val parent = foundParent
            ?: throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // Resolves two theme attributes, each defaulting to -1 when unset. The typed array is
        // recycled before the ids are checked.
        context.obtainStyledAttributes(intArrayOf(R.attr.snackbarButtonStyle, R.attr.snackbarTextViewStyle)).run {
            val contentViewBackgroundResourceId = getResourceId(0, -1)
            val maxWidthResourceId = getResourceId(1, -1)
            recycle()
            val content = when {
                contentViewBackgroundResourceId != -1 && maxWidthResourceId != -1 -> {
                    inflater.inflate(R.layout.mtrl_layout_snackbar_include, parent, false) as SnackbarContentLayout
                }

                else -> {
                    inflater.inflate(
                        R.layout.design_layout_snackbar_include,
                        parent,
                        false
                    ) as SnackbarContentLayout
                }
            }
            // Snackbar.make picks its own parent by walking up from the view given. The message
            // text and duration are then set again on the built snackbar.
            Snackbar.make(parent, text, duration).also { snackbar ->
                val textView = ((snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView
                textView.text = text
                snackbar.duration = duration
                // An action is always shown, labelled "ok" from the flavor strings when actionText
                // is null. A null onNegativeClick gives a click that only dismisses the snackbar.
                snackbar.setAction(
                    actionText ?: getFlavorString(activity, R.string.ok),
                    View.OnClickListener { (onNegativeClick ?: {}).invoke() }
                )
                // The action text and the message both use grey_0. The message is capped at 5
                // lines.
                val white = TypefaceUtils.run { context.getColorCompat(R.color.grey_0) }
                ((snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(white)
                snackbar.view.also { view ->
                    view.findViewById<TextView>(R.id.snackbar_text)?.run {
                        setMaxLines(5)
                        setTextColor(TypefaceUtils.run { context.getColorCompat(R.color.grey_0) })
                    }
                    // Replaces the snackbar's own background with a plain colour: red_300 for
                    // errors, grey_900 otherwise.
                    view.setBackgroundResource(if (isErrorMessage) R.color.red_300 else R.color.grey_900)
                }
                snackbar.show()
            }
        }
    }

    /**
     * Expands the view to its measured size along the given direction.
     * @param view - view to animate
     * @param growDirection - 0 to grow the height, otherwise the width
     * @param animType - [AnimationMode]. With [AnimationMode.ANIMATE] the size change is animated
     * @param resizeDuration - size transition duration
     * @param applyChildTransition - if true, children are faded out before and faded in after an animated resize
     * @param onEnd - executed at the end of expanding
     */
    fun expandView(
        view: View,
        growDirection: Int,
        animType: AnimationMode,
        resizeDuration: Long,
        applyChildTransition: Boolean,
        interpolator: TimeInterpolator?,
        onEnd: (() -> Unit)?,
    ) {
        // A detached view cannot be measured against a parent, so only onEnd runs.
        if (view.parent == null) {
            onEnd?.invoke()
            return
        }
        val from: Int
        val to: Int
        when (growDirection) {
            // vertical
            0 -> {
                // A GONE view starts from 0, because its last height no longer reflects what is
                // shown. The current height is read before cancelAnimations, so a half-finished
                // animation at 120 of 300 expands on from 120.
                from = if (view.visibility != View.GONE) view.height else 0
                cancelAnimations(view)
                // The target is measureView's height, which includes top and bottom margins.
                to = measuredHeight(view)
            }

            else -> {
                // Same as the vertical branch: the current width is read before cancelling, and
                // the target includes the left and right margins.
                from = if (view.visibility != View.GONE) view.width else 0
                cancelAnimations(view)
                to = measuredWidth(view)
            }
        }

        ViewStyleHelper.animateSize(
            view = view,
            from = from,
            to = to,
            growDirection = growDirection,
            timing = animType,
            resizeDuration = resizeDuration,
            showChildren = applyChildTransition,
            showInvisible = false,
            interpolator = interpolator,
            onEnd = onEnd
        )
    }

    /**
    Animates the size of a view by changing its width or height with optional animation and children visibility transition.

    @param view The view whose size is to be animated.
    @param from The starting size of the view.
    @param to The desired size of the view.
    @param growDirection The direction of the size change: 0 for the height, otherwise the width.
    @param timing The animation timing (AnimationMode.ANIMATE or AnimationMode.INSTANT).
    @param resizeDuration The duration of the size change animation in milliseconds.
    @param showChildren Whether to fade the view's children out before and back in after an animated resize.
    @param showInvisible Whether to make the view invisible instead of gone when it ends up hidden.
    @param interpolator An optional TimeInterpolator to control the animation's easing.
    @param onEnd Callback to be executed after the animation has ended.
     */
    fun animateSize(
        view: View,
        from: Int,
        to: Int,
        growDirection: Int,
        timing: AnimationMode,
        resizeDuration: Long,
        showChildren: Boolean,
        showInvisible: Boolean,
        interpolator: TimeInterpolator?,
        onEnd: (() -> Unit)?,
    ) {
        // The layout size before the change, possibly WRAP_CONTENT (-2) or MATCH_PARENT (-1), is
        // passed to ViewSizeAnimation as originSize.
        val params = view.layoutParams
        val originSize = when (growDirection) {
            0 -> params.height
            else -> params.width
        }
        // Signed change in size: expanding from 0 to 240 gives 240, and collapsing from 180 to 0
        // gives -180.
        val target = to.minus(from)
        val finalVisibility = when {
            showInvisible -> View.INVISIBLE
            else -> View.GONE
        }
        when (timing) {
            // INSTANT changes only visibility: VISIBLE when the target is above 0, otherwise
            // INVISIBLE or GONE. Layout params are not touched.
            AnimationMode.INSTANT -> {
                view.visibility = when {
                    (to > 0) -> View.VISIBLE
                    else -> finalVisibility
                }
                onEnd?.invoke()
            }

            AnimationMode.ANIMATE -> {
                val children: Array<out View>
                val childTransitions: Boolean
                val childDuration = when {
                    // With showChildren, a tenth of the time goes to each child fade and the
                    // resize gets the rest: 500 ms gives 50 out, 400 resize, 50 in.
                    showChildren -> resizeDuration / 10
                    else -> 0L
                }
                val duration = resizeDuration.minus(childDuration.times(2))
                when {
                    showChildren -> {
                        // Child fades need a ViewGroup with at least one child. When showChildren
                        // is true but there are none, the resize still runs for the shortened
                        // duration, 400 of 500 ms, with no fades.
                        childTransitions = (view is ViewGroup) && (view.childCount > 0)
                        children = when {
                            childTransitions -> (view as ViewGroup).let { container ->
                                Array(container.childCount) { container.getChildAt(it) }
                            }

                            else -> emptyArray()
                        }
                    }

                    else -> {
                        childTransitions = false
                        children = emptyArray()
                    }
                }
                // With child fades, the fade-in runs after the resize and onEnd runs after the
                // fade-in. Without them, onEnd runs straight after the resize.
                val childOnEnd: (() -> Unit)? = when {
                    (childTransitions) -> {
                        { ViewStyleHelper.fadeInViews(timing, childDuration, null, onEnd, *children) }
                    }

                    else -> onEnd
                }
                // Before the animation, the axis is set to the start size, at least 1 px, so a
                // start of 0 becomes 1. The view is then made VISIBLE and a ViewSizeAnimation is
                // started with startAnimation.
                val frameUpdate: () -> Unit = {
                    view.layoutParams.apply {
                        when (growDirection) {
                            0 -> height = from.coerceAtLeast(1)
                            else -> width = from.coerceAtLeast(1)
                        }
                    }
                    view.visibility = View.VISIBLE
                    with(
                        ViewSizeAnimation(
                            view,
                            from,
                            target,
                            growDirection,
                            to,
                            finalVisibility,
                            originSize,
                            childOnEnd,
                            children
                        )
                    ) {
                        this.duration = duration
                        // The TimeInterpolator is adapted through a lambda, so the animation
                        // follows the caller's easing.
                        interpolator?.also { setInterpolator { v -> it.getInterpolation(v) } }
                        view.startAnimation(this)
                    }
                }
                // With child fades, the resize starts only from fadeOutViews' end callback.
                // Children are hidden as INVISIBLE or GONE according to showInvisible.
                when (childTransitions) {
                    true -> ViewStyleHelper.fadeOutViews(
                        timing,
                        childDuration,
                        showInvisible,
                        null,
                        frameUpdate,
                        *children
                    )

                    else -> frameUpdate.invoke()
                }
            }
        }
    }

    /**
     * Collapses the view to zero size along the given direction.
     */
    fun collapseView(
        view: View,
        shrinkDirection: Int,
        animType: AnimationMode,
        resizeDuration: Long,
        showInvisible: Boolean,
        interpolator: TimeInterpolator?,
        onEnd: (() -> Unit)?,
    ) {
        // A detached view or a GONE view has nothing to collapse, so only onEnd runs.
        when {
            view.parent == null -> {
                onEnd?.invoke()
                return
            }
            // if view is gone - nothing to animate
            view.visibility == View.GONE -> {
                onEnd?.invoke()
                return
            }
        }
        val from: Int
        val to: Int
        when (shrinkDirection) {
            // vertical
            0 -> {
                // A view already at height 0 starts from the height it would take when measured,
                // so the collapse still runs rather than going from 0 to 0. Otherwise the current
                // height is read before cancelling.
                to = 0 // target for shrink
                when {
                    ( /*already collapsed*/ view.height == 0 ) -> {
                        // start from the size the view would take
                        cancelAnimations(view)
                        from = measuredHeight(view)
                    }

                    else -> {
                        from = view.height
                        cancelAnimations(view)
                    }
                }
            }

            else -> { // horizontal
                // Horizontal version: a width of 0 starts from the measured width, otherwise from
                // the current width.
                to = 0
                when {
                    (view.width == 0) -> {
                        cancelAnimations(view)
                        from = measuredWidth(view)
                    }

                    else -> {
                        from = view.width
                        cancelAnimations(view)
                    }
                }
            }
        }

        // Child fades are always off for collapse. showInvisible decides whether the view ends
        // INVISIBLE or GONE.
        ViewStyleHelper.animateSize(
            view = view,
            from = from,
            to = to,
            growDirection = shrinkDirection,
            timing = animType,
            resizeDuration = resizeDuration,
            showChildren = false,
            showInvisible = showInvisible,
            interpolator = interpolator,
            onEnd = onEnd
        )
    }

    /**
     * Stops the tagged animators, any legacy view Animation and the ViewPropertyAnimator. For a
     * ViewGroup it also stops the first child's property animator, and for any other view the
     * ClassCastException is caught and ignored.
     */
    fun cancelAnimations(view: View) {
        clearTagAction(view)
        if (view.animation != null) {
            view.animation.cancel()
        }
        view.animate().cancel()
        try {
            val group = 0
            (view as ViewGroup).getChildAt(group)
                ?.let { child ->
                    child.animate().cancel()
                    view.getChildAt(group)
                        ?.animate()
                        ?.cancel()
                }
        } catch (ignored: ClassCastException) {
        }
    }

    /**
     * Fades every given view to alpha 1 together. An empty list calls onShowEnd at once. INSTANT
     * sets alpha 1 and VISIBLE, then calls back.
     */
    fun fadeInViews(
        animType: AnimationMode,
        animationDuration: Long,
        showInterpolator: TimeInterpolator?,
        onShowEnd: (() -> Unit)?,
        vararg views: View,
    ) {
        if (views.isEmpty()) {
            onShowEnd?.invoke()
            return
        }
        when (animType) {
            AnimationMode.INSTANT -> {
                views.forEach { view ->
                    view.alpha = 1f
                    view.visibility = View.VISIBLE
                }
                onShowEnd?.invoke()
            }

            AnimationMode.ANIMATE -> {
                // Views are made VISIBLE before the set starts, so the alpha change can be seen.
                // Each fade starts from the view's current alpha, so a half-faded view continues
                // from there.
                views.forEach { it.visibility = View.VISIBLE }
                val apply = AnimatorSet().apply {
                    // The set's duration and interpolator are applied to every child animator, so
                    // all views fade in step.
                    duration = animationDuration
                    setInterpolator(showInterpolator ?: DecelerateInterpolator())
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            removeListener(this)
                            onShowEnd?.invoke()
                        }

                        // On cancel the listener removes itself without calling onShowEnd.
                        override fun onAnimationCancel(animation: Animator) {
                            removeListener(this)
                        }
                    })
                    playTogether(ArrayList<Animator>().apply {
                        for (view in views) {
                            add(
                                ViewAnimatorTags.animateProperty(
                                    view,
                                    ViewAnimatorTags.AnimatedProperty.ALPHA,
                                    view.alpha,
                                    1f
                                ).apply {
                                    addListener(object : AnimatorListenerAdapter() {
                                        override fun onAnimationCancel(animation: Animator) {
                                            // A cancelled per-view fade leaves that view fully
                                            // transparent rather than partly faded.
                                            view.alpha = 0f
                                            removeListener(this)
                                        }

                                        override fun onAnimationEnd(animation: Animator) {
                                            removeListener(this)
                                        }
                                    })
                                }
                            )
                        }
                    })
                }
                apply.start()
            }
        }
    }

    /**
     * Fades every given view to alpha 0 together, then sets each one INVISIBLE or GONE. An empty
     * list calls onHideEnd at once. INSTANT sets alpha 0 and the final visibility right away.
     */
    fun fadeOutViews(
        animType: AnimationMode,
        hideDuration: Long,
        hideInvisible: Boolean,
        hideInterpolator: TimeInterpolator?,
        onHideEnd: (() -> Unit)?,
        vararg views: View,
    ) {
        if (views.isEmpty()) {
            onHideEnd?.invoke()
            return
        }
        val finalVisibility = when {
            hideInvisible -> View.INVISIBLE
            else -> View.GONE
        }
        when (animType) {
            AnimationMode.INSTANT -> {
                views.forEach { view ->
                    view.alpha = 0f
                    view.visibility = finalVisibility
                }
                onHideEnd?.invoke()
            }

            AnimationMode.ANIMATE -> {
                val apply = AnimatorSet().apply {
                    duration = hideDuration
                    // With no interpolator given, DecelerateInterpolator is used.
                    setInterpolator(hideInterpolator ?: DecelerateInterpolator())
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            removeListener(this)
                            onHideEnd?.invoke()
                        }

                        // On cancel the set's listener removes itself without calling onHideEnd.
                        override fun onAnimationCancel(animation: Animator) {
                            removeListener(this)
                        }
                    })
                    playTogether(ArrayList<Animator>().apply {
                        for (view in views) {
                            add(
                                ViewAnimatorTags.animateProperty(
                                    view,
                                    ViewAnimatorTags.AnimatedProperty.ALPHA,
                                    view.alpha,
                                    0f
                                ).apply {
                                    addListener(object : AnimatorListenerAdapter() {
                                        override fun onAnimationEnd(animation: Animator) {
                                            removeListener(this)
                                            // Visibility changes only when a view's fade ends
                                            // normally. A cancelled fade leaves the view visible
                                            // at whatever alpha it reached.
                                            view.visibility = finalVisibility
                                        }

                                        override fun onAnimationCancel(animation: Animator) {
                                            removeListener(this)
                                        }
                                    })
                                }
                            )
                        }
                    })
                }
                apply.start()
            }
        }
    }

    /**
     * Forces a measure pass and returns [width, height], margins included. It bounds the view by
     * its parent's inner size where one is known. WRAP_CONTENT (-2) doubles as the sentinel for
     * "no parent bound".
     */
    fun measureView(view: View): IntArray {
        // the parent bounds the child; a parent that was not laid out yet is measured first
        val parentContainer = view.parent as View?
        var parentWidth: Int
        // Not just read: these values are changed below when the view's own size is fixed.
        var parentHeight: Int
        var widthMeasureSpec: Int
        var heightMeasureSpec: Int
        when {
            // A view with no parent, or whose parent has no layout params, is measured with no
            // bound on either axis.
            parentContainer?.layoutParams != null -> {
                val grandParent = parentContainer.parent as View?
                when {
                    // if parent DID NOT LAYOUT >> MEASURE IT
                    (grandParent != null
                            && (parentContainer.width == 0 || parentContainer.height == 0)
                            ) -> {
                        // A parent with zero width or height is first measured exactly to the
                        // grandparent's size, so its measured size below is usable.
                        parentContainer.measure(
                            View.MeasureSpec.makeMeasureSpec(grandParent.width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(grandParent.height, View.MeasureSpec.EXACTLY)
                        )
                    }
                }

                // Inner size is measured size minus padding: 600 tall with 16 top and 16 bottom
                // gives 568.
                parentHeight = parentContainer.measuredHeight.minus(parentContainer.paddingBottom)
                    .minus(parentContainer.paddingTop)
                // a wrap_content parent gives no bound
                when {
                    (parentContainer.layoutParams.height == WRAP_CONTENT) -> parentHeight = WRAP_CONTENT
                }

                // Width follows the same rule, using left and right padding.
                parentWidth = parentContainer.measuredWidth.minus(parentContainer.paddingLeft)
                    .minus(parentContainer.paddingRight)
                when {
                    (parentContainer.layoutParams.width == WRAP_CONTENT) -> parentWidth = WRAP_CONTENT
                }
            }

            else -> {
                // Both axes are marked as having no bound.
                parentWidth = WRAP_CONTENT
                parentHeight = WRAP_CONTENT
            }
        }
        // Compared against the WRAP_CONTENT and MATCH_PARENT constants. Any other value is a fixed
        // size in pixels.
        val viewHeight = view.layoutParams.height
        val viewWidth = view.layoutParams.width
        when {
            (viewHeight == WRAP_CONTENT) -> {
                // without a parent bound the child may take any size
                heightMeasureSpec = if (parentHeight == WRAP_CONTENT)
                    // The size passed with UNSPECIFIED is ignored, so the -2 sentinel coerced to 0
                    // does no harm.
                    UNSPECIFIED
                else
                    View.MeasureSpec.AT_MOST
            }

            (viewHeight == MATCH_PARENT) ->
                heightMeasureSpec = View.MeasureSpec.EXACTLY

            (parentHeight >= 0) -> {
                // A fixed size is capped by the parent: 200 inside 568 stays 200, and 800 becomes
                // 568.
                heightMeasureSpec = View.MeasureSpec.EXACTLY
                parentHeight = min(viewHeight, parentHeight)
            }

            else -> {
                // With no parent bound, the fixed height is used as is.
                heightMeasureSpec = View.MeasureSpec.EXACTLY
                parentHeight = viewHeight
            }
        }
        when {
            (viewWidth == WRAP_CONTENT) -> {
                // without a parent bound the child may take any size
                widthMeasureSpec = if (parentWidth == WRAP_CONTENT)
                    // The WRAP_CONTENT width gets UNSPECIFIED without a parent bound, otherwise
                    // AT_MOST the parent's inner width.
                    UNSPECIFIED
                else
                    View.MeasureSpec.AT_MOST
            }

            (viewWidth == MATCH_PARENT) ->
                widthMeasureSpec = View.MeasureSpec.EXACTLY

            (parentWidth < 0) -> {
                // This reverses the order of the height branch, but the outcome is the same: a
                // fixed width alone without a bound, otherwise capped by the parent.
                widthMeasureSpec = View.MeasureSpec.EXACTLY
                parentWidth = viewWidth
            }

            else -> {
                widthMeasureSpec = View.MeasureSpec.EXACTLY
                parentWidth = min(viewWidth, parentWidth)
            }
        }
        // coerceAtLeast(0) turns the -2 sentinel into 0. A MATCH_PARENT axis under an unbounded
        // parent is therefore measured at exactly 0.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(parentWidth.coerceAtLeast(0), widthMeasureSpec),
            View.MeasureSpec.makeMeasureSpec(parentHeight.coerceAtLeast(0), heightMeasureSpec)
        )
        // A measured size of 0 falls back to the current laid-out size.
        val width = when {
            view.measuredWidth != 0 -> view.measuredWidth
            else -> view.width
        }
        val height = when {
            view.measuredHeight != 0 -> view.measuredHeight
            else -> view.height
        }
        // then add margins
        when (val lp = view.layoutParams) {
            is MarginLayoutParams -> {
                // Margins are added on each axis: width 300 with 8 left and 8 right returns 316.
                val dy = lp.bottomMargin + lp.topMargin
                val dx = lp.leftMargin + lp.rightMargin
                return intArrayOf(width + dx, height + dy)
            }
        }
        return intArrayOf(width, height)
    }

    /**
     * A null receiver is ignored. The listener removes itself on the first global layout, then
     * posts the action so it runs after that layout pass, and only once.
     */
    @JvmStatic
    fun View?.whenLaidOut(action: () -> Unit) {
        val view = this ?: return
        view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    view.post { action() }
                }
            }
        )
    }

    /**
     * Index 1 of measureView, so the result includes top and bottom margins and the view is
     * measured as a side effect.
     */
    @JvmStatic
    fun measuredHeight(v: View): Int {
        return measureView(v).get(1)
    }

    /**
     * Index 0 of measureView: the width plus left and right margins.
     */
    fun measuredWidth(v: View): Int {
        return measureView(v).get(0)
    }

    /**
     * 0 is never a valid resource id, and -1 is a common "unset" default from typed arrays, so
     * both return null without a lookup.
     */
    @JvmStatic
    fun getDrawableOrNull(context: Context, @DrawableRes dDrawable: Int): Drawable? {
        return when (dDrawable) {
            -1, 0 -> null
            else -> ContextCompat.getDrawable(context, dDrawable)
        }
    }

    /**
     * Removes the background while keeping the view's padding.
     */
    @JvmStatic
    fun clearBackground(view: View) {
        setBackgroundKeepPadding(view, null)
    }

    /**
     * A Spannable keeps the SPANNABLE buffer type so its spans stay attached. Any other text, null
     * included, is set as NORMAL.
     */
    fun TextView.setTextOnMainThread(text: CharSequence?) {
        val changeText = {
            when (text) {
                is Spannable -> {
                    setText(text, TextView.BufferType.SPANNABLE)
                }

                else -> {
                    setText(text, TextView.BufferType.NORMAL)
                }
            }
        }
        when {
            // on main thread? setText()
            (Looper.myLooper() == Looper.getMainLooper()) -> {
                changeText()
            }
            // otherwise post it to the view
            else -> {
                // Off the main thread the change is posted, so the text is not yet set when this
                // returns.
                post { changeText() }
            }
        }
    }

    fun setTextWithoutAnimation(textView: TextView, text: CharSequence?) {
        // fade is false, so this takes setTextAnimated's size-animation path with 200 ms.
        setTextAnimated(view = textView, text = text, duration = 200L, fade = false, onEnd = null)
    }

    fun setTextWithFade(textView: TextView, text: CharSequence?) {
        // Fades out over 100 ms, swaps the text, then fades in over 100 ms.
        setTextAnimated(view = textView, text = text, duration = 200L, fade = true, onEnd = null)
    }
}
