/*
 * A recap header for the accessory section, whose text and price depend on an assembly theme read
 * once at construction. title formats the header per Usage, and totalPrice yields either the
 * theme's price or the sum of the accessory prices. Equality and hashing use only the theme, and
 * ordering treats every header as equal.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import app.util.DateUtils
import app.util.HtmlUtils
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.AssemblyTheme
import com.talrerel.quadenix.core.model.utils.PriceUtils
import java.math.BigDecimal

class ConfigurationViewAccessoryHeader(
    usage: TopBannerMode,
    configuration: Configuration,
) : ConfigurationViewItem(
    ConfigurationViewType.ACCESSORY_HEADER,
    usage,
    configuration,
) {
    /**
     * Captured once, so later theme changes on the configuration are not seen by equality, title
     * or price.
     */
    private val theme: AssemblyTheme? = configuration.assemblyThemeInstance().theme()

    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        val itemAccessoryHeader = other as ConfigurationViewAccessoryHeader
        return DateUtils.equalsNullable(theme, itemAccessoryHeader.theme)
    }

    fun title(usage: Usage): String {
        val stringBuilder = StringBuilder(30)
        // Blank theme names become null, so they fall back to the generic theme header.
        val themeTitle: String? = theme?.name()?.takeUnless(String::isBlank)
        return when (usage) {
            Usage.CART -> {
                // A theme that uses its own price shows its name, or the generic theme header if
                // it has none; without such a theme the accessory header is used.
                if (isUsingTheme) {
                    if (themeTitle == null) {
                        stringBuilder.append(Model.instance().text(Strings.RECAP_ASSEMBLY_THEME_HEADER))
                    } else {
                        stringBuilder.append(themeTitle)
                    }
                } else {
                    stringBuilder.append(Model.instance().text(Strings.RECAP_ACCESSORY_HEADER))
                }
                stringBuilder.toString()
            }
            Usage.HTML, Usage.MAIL -> {
                // HTML and MAIL share one path and differ only in the flag passed to
                // appendHeading3. Here the name follows the header, e.g. header "Theme" and name
                // "Oak" give "Theme : Oak".
                val isHTML = usage == Usage.HTML
                HtmlUtils.appendHeading3(
                    stringBuilder,
                    if (isUsingTheme) {
                        if (themeTitle == null) {
                            Model.instance().text(Strings.RECAP_ASSEMBLY_THEME_HEADER)
                        } else {
                            Model.instance().text(Strings.RECAP_ASSEMBLY_THEME_HEADER) + " : " + themeTitle
                        }
                    } else {
                        Model.instance().text(Strings.RECAP_ACCESSORY_HEADER)
                    },
                    isHTML,
                )
                stringBuilder.toString()
            }
            else -> if (isUsingTheme) {
                Model.instance().text(Strings.RECAP_ASSEMBLY_THEME_HEADER)
            } else {
                Model.instance().text(Strings.RECAP_ACCESSORY_HEADER)
            }
        }
    }

    fun totalPrice(): String? {
        // Returns null when price details are hidden globally or this item should not display
        // prices.
        if (!ModelConfiguration.arePriceDetailsHidden && displayPriceInternal()) {
            var price: BigDecimal
            // This uses hasThemeWithPrice rather than isUsingTheme, so a theme can supply the
            // price even when title shows the accessory header.
            if (theme != null && configuration.assemblyThemeInstance().hasThemeWithPrice()) {
                price = theme.price()
            } else {
                // Sums all accessory prices, e.g. 10.00 and 5.50 give 15.50; with no accessories
                // the result is zero.
                price = BigDecimal.ZERO
                for (accessory in configuration.accessories().values) {
                    price = price.add(accessory.price())
                }
            }
            return PriceUtils.priceAsString(catalog(), price)
        }
        // No price available.
        return null
    }

    /**
     * Recomputed on each access; theme is a private val, so the null check lets useThemePrice be
     * called directly.
     */
    private val isUsingTheme: Boolean
        get() = theme != null && theme.useThemePrice()

    /**
     * Every header compares equal, so ordering falls to the base class or keeps insertion order.
     */
    override fun compareToInternal(other: ConfigurationViewItem): Int = 0

    override fun hashCodeInternal(): Int = DateUtils.combineHash(0, theme)
}
