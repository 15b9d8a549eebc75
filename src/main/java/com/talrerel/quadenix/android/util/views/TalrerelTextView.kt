/*
 * A text view that, on each setText, swaps placeholder tokens for resource strings and, when
 * enabled, turns HTML links and email addresses into clickable spans. It also tints its compound
 * drawables and background. The XML attributes read in applyAttributes choose which replacements
 * run, whether the text size is in pixels and whether linkify runs. The text is then set again so
 * those choices also reach text given before they were read. Tints are kept in fields and applied
 * inside the setCompoundDrawables and setBackground overrides, so the tint setters re-send the
 * current drawables through those overrides. Fonts come from attributes, a font name, or a file
 * cached by its path.
 */
package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.util.LinkifyCompat
import com.talrerel.quadenix.android.acova.R
import app.deeplink.MailtoSpan
import app.deeplink.TypefaceUtils
import app.deeplink.ViewStyleHelper.applyCompoundDrawables
import app.deeplink.ViewStyleHelper.applyStyleAttributes
import app.deeplink.ViewStyleHelper.getDrawableOrNull
import app.deeplink.ViewStyleHelper.hasCustomTextColor
import helpers.htmlToSpanned
import helpers.replaceHTMLLink
import app.deeplink.ViewStyleHelper.setBackgroundKeepPadding
import app.deeplink.ViewStyleHelper.tintDrawable
import app.util.Pair2
import ui.widgets.TintableButton
import java.io.File

class TalrerelTextView : AppCompatTextView, TintableButton {
    constructor(context: Context) : super(context) {
        applyAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }

    /**
     * Runs from both constructors, after the property initialisers, so the flags it sets are not
     * reset afterwards. With no attributes, every flag is false.
     */
    private fun applyAttributes(attrs: AttributeSet?) {
        applyCompoundDrawables(this, attrs)
        applyStyleAttributes(this, attrs)

        val flags: Int
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.TalrerelTextView)
            linkify = a.getBoolean(R.styleable.TalrerelTextView_linkify, false)
            rawTextSize = a.getBoolean(R.styleable.TalrerelTextView_isRawTextSize, false)
            flags = a.getInt(R.styleable.TalrerelTextView_textReplacements, 0)
            a.recycle()
        } else {
            linkify = false
            rawTextSize = false
            flags = 0
        }
        // textReplacements is a bit mask: 0x1 company, 0x2 endpoint, 0x4 website link and 0x8 app
        // name. For example, a value of 9 turns on only the app name and company replacements.
        this.replaceAppName = (flags and 0x8) == 0x8
        this.replaceCompany = (flags and 0x1) == 0x1
        this.replaceEndpoint = (flags and 0x2) == 0x2
        this.replaceWebsiteLink = (flags and 0x4) == 0x4
        // In the layout editor the font lookup is skipped. A null typeface from the lookup keeps
        // the current one.
        if (!isInEditMode) {
            val typeface = TypefaceUtils.getTypefaceFromAttrs(
                context,
                attrs,
                resources.getString(R.string.font_general)
            )
            if (typeface != null) {
                this.typeface = typeface
            }
        }
        // Sends the existing text through setText again so that the replacement and linkify flags,
        // set only just now, apply to text set earlier, such as by the superclass constructor.
        text = text
    }

    fun setDrawablesWithIntrinsicBounds(
        @DrawableRes left: Int,
        @DrawableRes top: Int,
        @DrawableRes right: Int
    ) {
        // The fourth, bottom slot gets getDrawableOrNull with 0, while left, top and right come
        // from the given resource ids.
        setCompoundDrawablesWithIntrinsicBounds(
            getDrawableOrNull(context, left),
            getDrawableOrNull(context, top),
            getDrawableOrNull(context, right),
            getDrawableOrNull(context, 0)
        )
    }

    private var backgroundTint: ColorStateList? = null

    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        // A null tint is stored but the background is not reapplied, unlike in the scroll view and
        // toolbar.
        if (backgroundTint != null) {
            setBackgroundKeepPadding(this, background)
        }
    }

    private var drawableTint: ColorStateList? = null

    /**
     * Each drawable is tinted with drawableTint before being set, then set again as relative
     * drawables. In right-to-left layout, left and right are swapped so that start and end follow
     * the text direction.
     */
    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        val leftTinted = tintDrawable(left, drawableTint, true)
        val topTinted = tintDrawable(top, drawableTint, true)
        val rightTinted = tintDrawable(right, drawableTint, true)
        val bottomTinted = tintDrawable(bottom, drawableTint, true)
        super.setCompoundDrawables(leftTinted, topTinted, rightTinted, bottomTinted)
        try {
            // Set the drawables relative in order to support direction change of the text
            when (layoutDirection) {
                View.LAYOUT_DIRECTION_LTR -> setCompoundDrawablesRelative(
                    leftTinted,
                    topTinted,
                    rightTinted,
                    bottomTinted
                )
                View.LAYOUT_DIRECTION_RTL -> setCompoundDrawablesRelative(
                    rightTinted,
                    topTinted,
                    leftTinted,
                    bottomTinted
                )
                else -> setCompoundDrawablesRelative(
                    leftTinted,
                    topTinted,
                    rightTinted,
                    bottomTinted
                )
            }
        } catch (error: NoSuchMethodError) {
            try {
                setCompoundDrawablesRelative(leftTinted, topTinted, rightTinted, bottomTinted)
            } catch (ignored: NoSuchMethodError) { // Unsupported
            }
        }
    }

    /**
     * Re-applies the current drawables through setCompoundDrawables so they pick up the
     * new tint.
     */
    override fun setDrawableTint(tint: ColorStateList?) {
        // The drawables read back here have already been tinted once, and setCompoundDrawables
        // tints them again with the new value.
        drawableTint = tint
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
        refreshDrawableState()
    }

    override fun keepsCustomTextColor(): Boolean {
        return hasCustomTextColor(this)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(tintDrawable(background, backgroundTint, false))
    }

    override fun setTopColor(colors: ColorStateList?) {
        colors?.let { setTextColor(colors) }
    }

    /**
     * An unknown or null font name falls back to Typeface.DEFAULT rather than keeping the current
     * typeface.
     */
    fun setFont(font: String?) {
        val fontFile = TypefaceUtils.getTypeface(context, font)
        if (fontFile != null) {
            typeface = fontFile
        } else {
            typeface = Typeface.DEFAULT
        }
    }

    /** Load a font from the given file, caching it by its path. */
    fun setFont(font: File?) {
        val typeface: Typeface?
        if (font != null && font.exists()) {
            val cache = TypefaceUtils.typefaceCache
            var loaded = cache[font.absolutePath]
            if (loaded == null) {
                loaded = Typeface.createFromFile(font)
                cache[font.absolutePath] = loaded!!
            }
            typeface = loaded
        } else {
            typeface = null
        }
        if (typeface != null) {
            this.typeface = typeface
        }
    }

    var rawTextSize = false

    /**
     * When rawTextSize is set, the size is taken as pixels. Otherwise it goes to the default
     * overload, which reads it in scaled pixels.
     */
    override fun setTextSize(size: Float) {
        if (rawTextSize) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        } else {
            super.setTextSize(size)
        }
    }

    var linkify = false
    var replaceCompany = false
    var replaceEndpoint = false
    var replaceAppName = false
    var replaceWebsiteLink = false
    /**
     * Replacement is skipped in edit mode. Each token is replaced only if its flag is on and the
     * token appears in the text.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        var rawTextCopy = text
        if (rawTextCopy != null) {
            if (!this.isInEditMode) {
                val rawText = rawTextCopy.toString()
                var replaceText = rawText
                var replaced = false
                if (replaceAppName) {
                    if (replaceText.contains("[APPLICATION]")) {
                        val app = this.resources.getString(R.string.app_name)
                        replaceText = replaceText.replace("[APPLICATION]", app)
                        replaced = true
                    }
                }
                if (replaceCompany) {
                    if (replaceText.contains("[COMPANY]")) {
                        val company: String = this.resources
                            .getString(R.string.terms_of_use_company_name)
                        replaceText = replaceText.replace("[COMPANY]", company)
                        replaced = true
                    }
                }
                if (replaceEndpoint) {
                    if (replaceText.contains("SITE_ENDPOINT")) {
                        replaceText =
                            replaceText.replace("SITE_ENDPOINT", "https://portal.example")
                        replaced = true
                    }
                }
                if (replaceWebsiteLink) {
                    if (replaceText.contains("WEBSITE_LINK")) {
                        val website: String = this.context
                            .getString(R.string.about_website_link)
                        replaceText = replaceText.replace("WEBSITE_LINK", website)
                        replaced = true
                    }
                }
                // The original CharSequence, with any spans it carries, is kept unless a
                // replacement actually happened. Only then is the text swapped for the plain
                // replaced String.
                if (replaced) {
                    rawTextCopy = replaceText
                }
            }
            if (linkify) {
                val textPair: Pair2<CharSequence?, Boolean> = linkify(rawTextCopy)
                // linkify is switched off while the movement method and save flag are changed, so
                // any setText triggered meanwhile passes the text through without linkifying it
                // again.
                this.linkify = false
                // The movement method is installed only when the linkified text reports links, so
                // that they respond to taps.
                if (textPair.second!!) {
                    this.isSaveEnabled = false
                    this.movementMethod = LinkMovementMethod.getInstance()
                }
                this.linkify = true
                super.setText(textPair.first, type)
            } else {
                super.setText(rawTextCopy, type)
            }
        } else {
            super.setText(rawTextCopy, type)
        }
    }

    companion object {
        /**
         * Linkify the given CharSequence.
         *
         * @param original CharSequence to linkify
         * @return Linkified CharSequence and whether it holds links
         */
        private fun linkify(original: CharSequence): Pair2<CharSequence?, Boolean> {
            if (original is Spannable) {
                val spans = original
                    .getSpans(0, original.length, URLSpan::class.java)
                if (spans.isNotEmpty()) {
                    return Pair2(original, false)
                }
            }
            val replaced = htmlToSpanned(replaceHTMLLink(original.toString()))
            val linkified = SpannableString(replaced)

            val urlSpans = replaced.getSpans(0, replaced.length, URLSpan::class.java)
            // Linkify drops the existing URL spans, so the converted ones are set again afterwards
            val hasLinks = LinkifyCompat.addLinks(linkified, Linkify.EMAIL_ADDRESSES) ||
                urlSpans.isNotEmpty()
            // Each converted URL span is put back at the start and end it had in the HTML result.
            urlSpans.forEach {
                val start = replaced.getSpanStart(it)
                val end = replaced.getSpanEnd(it)
                linkified.setSpan(it, start, end, 0)
            }
            val spans = linkified.getSpans(0, linkified.length, URLSpan::class.java)
            // Any URL span containing "mailto:" is replaced over the same range by a MailtoSpan
            // holding what follows. For example, "mailto:x" becomes MailtoSpan("x").
            spans.forEach {
                val uri = it.url
                if (uri.contains("mailto:")) {
                    val mail = it.url.substringAfter("mailto:")
                    val start = linkified.getSpanStart(it)
                    val end = linkified.getSpanEnd(it)
                    linkified.setSpan(MailtoSpan(mail), start, end, 0)
                    linkified.removeSpan(it)
                }
            }
            return Pair2(linkified, hasLinks)
        }
    }
}
