package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import app.util.DateUtils
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.Shade

/**
 * An accessory or a shade of the configuration in a recap. A part met several times on the same
 * target is shown once with its count; isDoubled and rotatedBy tell apart copies of one part.
 */
class ConfigurationViewPart(
    usage: TopBannerMode,
    configuration: Configuration,
    val part: BasePart<*, *>,
    private val count: Int = 1,
    val isDoubled: Boolean = false,
    val rotatedBy: Float = 0f,
) : ConfigurationViewItem(
    if (part.partType() == ConfigurationPartType.shade) ConfigurationViewType.SHADE else ConfigurationViewType.ACCESSORY,
    usage,
    configuration,
) {
    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        val otherPart = other as ConfigurationViewPart
        return DateUtils.equalsNullable(part, otherPart.part) &&
            isDoubled == otherPart.isDoubled &&
            DateUtils.equalsNullable(rotatedBy, otherPart.rotatedBy)
    }

    override fun hashCodeInternal(): Int =
        DateUtils.combineHash(DateUtils.combineHash(DateUtils.combineHash(0, part), isDoubled), rotatedBy)

    override fun compareToInternal(other: ConfigurationViewItem): Int =
        comparePartsAndCategories(usage, this, other)

    /** The part's name, with its categories in the banner. */
    fun name(): String = (if (usage.partNamesWithCategories) part.nameWithCategories() else part.name()) ?: ""

    /** The name of the target the part is on. */
    fun title(): String = part.parentTarget<com.talrerel.quadenix.core.model.objects.server.BaseTarget>()?.name() ?: ""

    fun hasReference(): Boolean = !part.reference().isNullOrEmpty()

    fun reference(usage: Usage): String = part.reference() ?: ""

    fun hasDescription(): Boolean = !part.description().isNullOrEmpty()

    fun description(usage: Usage): String = part.description() ?: ""

    /** Only shades with a surface to cover have unit details. */
    fun hasUnitDetails(): Boolean = part is Shade && part.hasUnitDetails(true)

    /** The number of units of the shade, with their price where prices are shown. */
    fun unitDetails(usage: Usage): String =
        if (part is Shade) configuration.prices().parts().numberOfUnitsDetails(part, displayPartPrice()) ?: "" else ""

    fun displayedQuantity(): Int = count

    fun quantity(usage: Usage): String = count.toString()

    /** Prices are shown for the part unless hidden, or given by its theme. */
    fun displayPartPrice(): Boolean =
        displayPriceInternal() && !configuration.ignorePartPrices(part.partType())

    fun price(usage: Usage): String = when (usage) {
        Usage.CART -> ConfigurationPrices.priceForCart(part)
        Usage.RECAP -> ConfigurationPrices.priceForRecap(part)
        Usage.HTML -> ConfigurationPrices.priceForMail(part, "<br/>")
        Usage.MAIL -> ConfigurationPrices.priceForMail(part, "\n")
    } ?: ""

    fun hasPhoto(): Boolean = part.photo() != null

    fun photo(): Photo? = part.photo()

    /** Mirrored parts show their photo turned over. */
    fun isPhotoMirrorNeeded(): Boolean = part.isPhotoMirrorNeeded()
}
