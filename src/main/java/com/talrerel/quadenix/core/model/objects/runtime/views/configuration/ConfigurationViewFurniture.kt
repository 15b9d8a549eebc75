/*
 * Builds the text fragments that describe one furniture configuration: its name, reference, price,
 * short description and a dimension summary. Each text method takes a Usage and switches its
 * markup to match. HTML uses HTML breaks and bold, MAIL uses plain newlines, and CART and RECAP
 * use Model's text formatting. Equality, hashing and ordering look only at the wrapped furniture,
 * not the rest of the configuration. selectVariant changes that shared furniture, so later calls
 * to name() and availableVariants() show the newly selected variant.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import app.util.ApiMapping.append as appendAll
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.FormatType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.FurnitureVariant
import textutil.normalizeText
import app.util.Pair2
import app.util.HtmlUtils.appendBold
import app.util.HtmlUtils.appendBreak
import app.util.HtmlUtils.appendItalic
import util.AppUtils.combineHash
import util.AppUtils.equalsNullable
import app.util.HtmlUtils.wrapBold
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * View item of type FURNITURE. Two items holding the same furniture are equal even when their
 * configurations differ, because equalsInternal, hashCodeInternal and compareToInternal all use
 * only the furniture.
 */
class ConfigurationViewFurniture(
    usage: TopBannerMode,
    configuration: Configuration
) : ConfigurationViewItem(ConfigurationViewType.FURNITURE, usage, configuration) {

    /** Wrapped furniture. */
    private val furniture: Furniture = configuration.furniture()

    /**
     * Appends one dimension entry: the localized name, a space, the formatted value, then the
     * units if given. With treatAsOwnLine true, HTML and MAIL get a bullet prefix and the name
     * stays plain. With it false, there is no bullet, and the name is bold through wrapBold for
     * HTML or FormatType.BOLD for CART and RECAP. MAIL keeps it plain.
     */
    private fun addDimension(
        builder: StringBuilder,
        dimension: Float,
        dimensionNameKey: Strings,
        usage: Usage,
        units: String?,
        treatAsOwnLine: Boolean
    ) {
        val isHtml = usage == Usage.HTML
        val isMail = usage == Usage.MAIL
        if ((isHtml || isMail) && treatAsOwnLine) {
            builder.append(Model.instance().text(Strings.BULLET_SYMBOL)).append(" ")
        }
        var dimensionName = normalizeText(Model.instance().text(dimensionNameKey)) + " "

        if (!treatAsOwnLine) {
            if (isHtml) {
                dimensionName = wrapBold(dimensionName, isHtml)
            } else if (!isMail) {
                dimensionName = Model.instance().formatText(FormatType.BOLD, dimensionName)
            }
        }

        builder.append(dimensionName).append(formattedDimension(dimension))
        if (units != null) {
            builder.append(units)
        }
    }

    /**
     * Returns the selected variant and all available variants. If the furniture has no current
     * variant, the first available one is reported as selected but is not stored. The first value
     * is null only when there is no current variant and the list is empty.
     */
    fun availableVariants(): Pair2<FurnitureVariant?, List<FurnitureVariant>> {
        val variants = furniture.availableVariants()
        var selectedVariant = furniture.currentVariant()
        if (selectedVariant == null) {
            selectedVariant = if (variants.isEmpty()) null else variants.iterator().next()
        }
        return Pair2(selectedVariant, variants)
    }

    /**
     * Expects other to be a ConfigurationViewFurniture; the cast fails for any other item type.
     */
    override fun compareToInternal(other: ConfigurationViewItem): Int {
        return furniture.compareTo((other as ConfigurationViewFurniture).furniture)
    }

    fun configurationForDatasheet(): Configuration = configuration

    /**
     * For HTML and MAIL, builds a title, a space, the mail price using "<br/>" or "\n" as its line
     * separator, and a trailing break. Only HTML gets the BOLD_EMAIL title format. CART and RECAP
     * delegate to ConfigurationPrices. A null price from any path becomes an empty string.
     */
    fun configurationPrice(
        usage: Usage
    ) = when (usage) {
        Usage.HTML, Usage.MAIL -> {
            val isHtml = usage == Usage.HTML
            val priceTitle = Model.instance().capitalizedWithColon(Strings.CART_EMAIL_PRICE_WITH_ACCESSORIES)
            val builder = StringBuilder(
                if (isHtml) Model.instance().formatText(FormatType.BOLD_EMAIL, priceTitle) else priceTitle
            )
            builder.append(" ").append(ConfigurationPrices.priceForMail(configuration, if (isHtml) "<br/>" else "\n") ?: "")
            appendBreak(builder, isHtml)
            builder.toString()
        }
        Usage.CART -> ConfigurationPrices.priceForCart(configuration) ?: ""
        Usage.RECAP -> ConfigurationPrices.priceForRecap(configuration) ?: ""
    }

    fun configurationPriceAsNumber(): BigDecimal = configuration.price()

    /**
     * Returns "" without parametric information. Otherwise it writes a title, then width, height,
     * optional depth and the door count. For CART with width 120.5, height 200 and depth 0, the
     * result is title, " ", width 120.5, ", ", height 200, ", ", then the door entry. HTML and
     * MAIL put a break after the title and after every entry instead of commas.
     */
    fun description(usage: Usage): String {
        if (!hasDescription()) {
            return ""
        }
        val parametricInformation = configuration.parametricInformation()
        val builder: StringBuilder
        when (usage) {
            Usage.CART -> {
                // CART and RECAP build the same bold title; the run block only scopes the
                // assignment.
                run {
                    builder = StringBuilder(150)
                    builder.append(
                        Model.instance().capitalizedWithColonAndFormat(
                            Strings.CART_EMAIL_PARAMETRIC_TITLE,
                            FormatType.BOLD
                        )
                    )
                }
            }
            Usage.RECAP -> {
                builder = StringBuilder(150)
                builder.append(
                    Model.instance().capitalizedWithColonAndFormat(
                        Strings.CART_EMAIL_PARAMETRIC_TITLE,
                        FormatType.BOLD
                    )
                )
            }
            Usage.HTML, Usage.MAIL -> {
                builder = StringBuilder(150)
                val isHtml = usage == Usage.HTML
                appendBreak(builder, isHtml)
                appendBold(builder, Model.instance().capitalizedWithColon(Strings.CART_EMAIL_PARAMETRIC_TITLE), isHtml)
            }
        }
        builder.append(" ")
        // Display each value on its own line.
        val treatAsOwnLine =
            usage == Usage.HTML || usage == Usage.MAIL
        // Whether to use HTML.
        val isHTML = usage == Usage.HTML
        // Starts the entries on a new line for HTML and MAIL, so each bullet sits on its own line.
        if (treatAsOwnLine) {
            appendBreak(builder, isHTML)
        }
        // Units are the same for all dimensions
        val units = Model.instance().text(Strings.CART_EMAIL_PARAMETRIC_UNITS)
        // Width
        addDimension(
            builder,
            parametricInformation.width,
            Strings.CART_EMAIL_PARAMETRIC_WIDTH,
            usage,
            units,
            true
        )
        if (treatAsOwnLine) {
            appendBreak(builder, isHTML)
        } else {
            builder.append(", ")
        }
        // Height
        addDimension(
            builder,
            parametricInformation.height,
            Strings.CART_EMAIL_PARAMETRIC_HEIGHT,
            usage,
            units,
            true
        )
        if (treatAsOwnLine) {
            appendBreak(builder, isHTML)
        } else {
            builder.append(", ")
        }
        // Depth
        if (parametricInformation.depth > 0) {
            addDimension(
                builder,
                parametricInformation.depth,
                Strings.CART_EMAIL_PARAMETRIC_DEPTH,
                usage,
                units,
                true
            )
            if (treatAsOwnLine) {
                appendBreak(builder, isHTML)
            } else {
                builder.append(", ")
            }
        }
        // Door count reuses the float formatter, so 3 prints as "3". It has no units, and
        // treatAsOwnLine false makes its label bold (except in MAIL) and omits the bullet.
        addDimension(
            builder,
            parametricInformation.doorPanelCount.toFloat(),
            Strings.CART_EMAIL_PARAMETRIC_DOOR_COUNT,
            usage,
            null,
            false
        )
        if (treatAsOwnLine) {
            appendBreak(builder, isHTML)
        }
        return builder.toString()
    }

    fun displayedSalesCoefficient(): BigDecimal? = furniture.displayedSalesCoefficient()

    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        return equalsNullable(furniture, (other as ConfigurationViewFurniture).furniture)
    }

    /**
     * signum ignores scale, so a price of 0.00 counts as zero and hides the price even when
     * displayPriceInternal allows it.
     */
    fun hasConfigurationPrice(): Boolean {
        return displayPriceInternal() && configurationPriceAsNumber().signum() != 0
    }

    fun hasDatasheet(): Boolean {
        return furniture.hasDatasheet()
    }

    fun hasDescription(): Boolean {
        return configuration.hasParametricInformation()
    }

    fun hasPhoto(): Boolean {
        return configuration.mainPhoto() != null
    }

    fun hasReference(): Boolean {
        return !configuration.reference().isEmpty()
    }

    fun hasShortDescription(): Boolean {
        return furniture.shortDescription() != null
    }

    fun hasVariants(): Boolean {
        return furniture.hasMultipleVariants()
    }

    /**
     * Hashes only the furniture, matching equalsInternal.
     */
    override fun hashCodeInternal(): Int {
        return combineHash(0, furniture)
    }

    fun isDisplayable(): Boolean {
        return furniture.isDisplayable()
    }

    /**
     * Appends " (variant)" only when the current variant has a non-blank name, e.g. "Wardrobe"
     * with variant "Oak" gives "Wardrobe (Oak)".
     */
    fun name(): String {
        val variant = furniture.currentVariant()
        val name = if (variant == null) null else variant.name()
        val returned = StringBuilder(furniture.name())
        if (name != null && !name.isBlank()) {
            appendAll(returned, " (", name, ")")
        }
        return returned.toString()
    }

    fun photo(): String? {
        return configuration.mainPhoto()
    }

    /**
     * Null whenever the global ModelConfiguration.arePriceDetailsHidden flag is set, whatever the
     * furniture holds.
     */
    fun price() =
        if (ModelConfiguration.arePriceDetailsHidden) {
            null
        } else {
            furniture.priceAsString()
        }

    /**
     * HTML and MAIL italicize the whole label-plus-reference line and end with a break. CART uses
     * the RECAP_REFERENCE label and RECAP the shorter RECAP_SHORT_REFERENCE label, both with no
     * trailing break.
     */
    fun reference(usage: Usage) =
        when (usage) {
            Usage.HTML, Usage.MAIL -> {
                val isHTML = usage == Usage.HTML
                val builder = StringBuilder()
                val label = wrapBold(Model.instance().capitalizedWithColon(Strings.RECAP_REFERENCE), isHTML) + " " +
                        configuration.reference()
                appendItalic(builder, label, isHTML)
                appendBreak(builder, isHTML)
                builder.toString()
            }

            Usage.CART -> StringBuilder(
                Model.instance().capitalizedWithColonAndFormat(Strings.RECAP_REFERENCE, FormatType.BOLD)
            ).append(" ").append(configuration.reference())
                .toString()

            Usage.RECAP -> StringBuilder(
                Model.instance().capitalizedWithColonAndFormat(Strings.RECAP_SHORT_REFERENCE, FormatType.BOLD)
            ).append(" ").append(configuration.reference())
                .toString()
        }

    /**
     * Mutates the shared furniture; name() and availableVariants() reflect the new variant
     * afterwards.
     */
    fun selectVariant(selectedVariant: FurnitureVariant) {
        furniture.setCurrentVariant(selectedVariant)
    }

    fun shortDescription(usage: Usage): String {
        if (!hasShortDescription()) {
            return ""
        }
        // The non-null assertion relies on the hasShortDescription check just above.
        val shortDescription = furniture.shortDescription()!!
        val builder = StringBuilder(shortDescription.length)
        when (usage) {
            Usage.HTML -> {
                builder.append(shortDescription)
                appendBreak(builder, true)
            }
            Usage.MAIL -> {
                builder.append(shortDescription)
                appendBreak(builder, false)
            }
            Usage.CART, Usage.RECAP -> {
                builder.append(shortDescription)
            }
        }
        return builder.toString()
    }

    /**
     * Rounds to two decimals, then drops trailing zeros. A float 120.1 widens to 120.0999984...,
     * rounds to 120.10 and prints "120.1". A float 200 becomes 200.00, stripTrailingZeros gives
     * 2E+2, and toPlainString turns it back into "200".
     */
    private fun formattedDimension(dimension: Float): String {
        return BigDecimal(dimension.toDouble())
            .setScale(2, RoundingMode.HALF_EVEN)
            .stripTrailingZeros()
            .toPlainString()
    }
}
