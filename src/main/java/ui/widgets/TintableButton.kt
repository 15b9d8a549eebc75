/*
 * Describes buttons that accept separate background, drawable and top-colour tints, each of which
 * may be null. Nested enums list the named shapes and styles.
 */
package ui.widgets

import android.content.res.ColorStateList

interface TintableButton {
    fun setBackgroundTint(bg: ColorStateList?)
    fun setDrawableTint(fg: ColorStateList?)
    fun setTopColor(fg: ColorStateList?)
    /** Whether the view keeps a text colour of its own, which a style's top colour leaves alone. */
    fun keepsCustomTextColor(): Boolean
    /**
     * Ordinals follow declaration order, so inserting a constant shifts the ordinals of every
     * constant after it.
     */
    enum class ButtonShape {
        DEFAULT_SHAPE,
        OVAL,
        SLIGHTLY_ROUNDED,
        ROUNDED,
        ROUNDER
    }

    /**
     * Styles are listed alphabetically; NO_OVERRIDE is a style value like any other here.
     */
    enum class ButtonStyle {
        AMBER,
        CANCEL,
        CANCEL_STRONGER,
        DARKER,
        DEFAULT_STYLE,
        DIMMED,
        NO_OVERRIDE,
        OPAQUE,
        OPAQUE_INVERSE,
        SPLASHSCREEN_CANCEL,
        SPLASHSCREEN_THEMABLE_NEUTRAL,
        THEMABLE_DEFAULT,
        THEMABLE_NEUTRAL,
        THEMABLE_NEUTRAL_OUTLINE,
        THEMABLE_OPAQUE,
        THEMABLE_VISUALIZATION,
        VALIDATE,
        WHITE_TRANSLUSCENT
    }
}
