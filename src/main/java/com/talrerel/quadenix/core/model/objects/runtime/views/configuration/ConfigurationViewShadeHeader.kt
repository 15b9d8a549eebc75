/*
 * Builds the shade section heading of a configuration summary, together with its base price. The
 * theme is read once at construction. title and totalPrice(usage) then format either a heading and
 * a price line for HTML and MAIL, or plain strings for CART and RECAP. The isUsingTheme getter
 * decides whether the heading names the theme. Equality and hash depend only on the theme, and
 * compareToInternal returns 0, so shade headers are ordered against each other by type sort order
 * alone.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem.Usage
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem.Usage.CART
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem.Usage.HTML
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem.Usage.MAIL
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem.Usage.RECAP
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Theme
import com.talrerel.quadenix.core.model.utils.PriceUtils
import app.util.DateUtils
import app.util.HtmlUtils
import java.math.BigDecimal

class ConfigurationViewShadeHeader(usage: TopBannerMode, configuration: Configuration) :
    ConfigurationViewItem(
        ConfigurationViewType.SHADE_HEADER,
        usage,
        configuration
    ) {

    /**
     * Captured once, so equality, hash and title keep this theme even if the configuration's theme
     * instance later changes.
     */
    private val theme: Theme? = configuration.themeInstance().theme()

    private fun totalPrice(): BigDecimal {
        // Hidden price details give zero before any theme or shade lookup.
        if (ModelConfiguration.arePriceDetailsHidden) return BigDecimal.ZERO
        // The theme price is used only when a theme exists and its instance reports a price.
        // Otherwise shade prices are summed: shades at 10 and 15.50 give 25.50, and no shades give
        // zero.
        return if (theme != null && configuration.themeInstance().hasThemeWithPrice()) {
            theme.price()
        } else {
            configuration.shades().values
                .map(Shade::price)
                .fold(BigDecimal.ZERO) { obj, x: BigDecimal -> obj!!.add(x) }
        }
    }

    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        // The base equals calls this only after the view types match; a different subclass here
        // would throw ClassCastException.
        val otherShadeHeader = other as ConfigurationViewShadeHeader
        return DateUtils.equalsNullable(theme, otherShadeHeader.theme)
    }

    fun title(usage: Usage): String {
        val result = StringBuilder(30)
        // A missing or blank name becomes null, so the generic theme header is shown instead of an
        // empty name.
        val themeName = theme?.name()?.takeIf { !it.isBlank() }
        when (usage) {
            // HTML and MAIL both become a level-3 heading; the final flag is true only for HTML.
            HTML, MAIL -> {
                HtmlUtils.appendHeading3(
                    result,
                    if (isUsingTheme) {
                        if (themeName == null)
                            Model.instance()
                                .text(Strings.RECAP_THEME_HEADER)
                        else
                            Model.instance()
                                .text(Strings.RECAP_THEME_HEADER) + " : " + themeName
                    } else {
                        Model.instance()
                            .text(Strings.RECAP_SHADE_HEADER)
                    }, usage == HTML
                )
                return result.toString()
            }
            else -> {
                // CART and RECAP get plain text, where a theme name replaces the header text
                // entirely.
                if (isUsingTheme) {
                    if (themeName == null) {
                        result.append(Model.instance().text(Strings.RECAP_THEME_HEADER))
                    } else {
                        result.append(themeName)
                    }
                } else {
                    result.append(Model.instance().text(Strings.RECAP_SHADE_HEADER))
                }
                return result.toString()
            }
        }
    }

    fun totalPrice(usage: Usage): String? {
        when (usage) {
            // HTML and MAIL hide the price only when display is off and a theme is used, so a
            // shade-sum price still appears there with display off. CART and RECAP hide it
            // whenever display is off.
            HTML, MAIL -> if (!displayPriceInternal() && isUsingTheme) return null
            CART, RECAP -> if (!displayPriceInternal()) return null
        }
        val priceTotal = totalPrice()
        // If the price cannot be formatted, the whole result is null.
        val price = PriceUtils.priceAsString(catalog(), priceTotal) ?: return null
        return when (usage) {
            HTML, MAIL -> {
                val isHtml = usage == HTML
                val result = StringBuilder()
                // Markup form: a bold capitalized label, a space, the price, then two breaks.
                HtmlUtils.appendBold(result, Model.instance().capitalizedWithColon(Strings.RECAP_BASE_PRICE), isHtml)
                result.append(" ")
                result.append(price)
                HtmlUtils.appendBreak(result, isHtml)
                HtmlUtils.appendBreak(result, isHtml)
                result.toString()
            }
            CART, RECAP -> price
        }
    }

    /**
     * Recomputed on each access: true when a theme exists and either its own price is used or the
     * furniture's shade configuration is theme-configurable.
     */
    private val isUsingTheme: Boolean
        get() = theme != null && (theme.useThemePrice() || configuration
            .furniture()
            .shadeConfig()
            .isThemeConfigurable)

    /**
     * A constant 0 leaves ordering between shade headers entirely to the type sort order in
     * compareTo.
     */
    override fun compareToInternal(other: ConfigurationViewItem) = 0

    /**
     * Hashes the theme alone, matching equalsInternal.
     */
    override fun hashCodeInternal(): Int = DateUtils.combineHash(0, theme)
}
