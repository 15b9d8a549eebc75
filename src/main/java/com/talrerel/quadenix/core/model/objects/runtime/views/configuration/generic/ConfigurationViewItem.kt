/*
 * Base for entries of a configuration summary view. Each entry holds its view type, banner mode
 * and configuration, and records the display-price flag and catalog at construction. equals,
 * hashCode and compareTo look first at the type (compareTo through the type's sort order for a
 * banner mode), then pass ties to subclass hooks. The companion's comparePartsAndCategories is a
 * shared ordering for part items and shade-category choosers. It applies an optional left-to-right
 * accessory order, an optional target-based order, the parts' own ordering, and finally the
 * doubled and rotation values.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType.accessory
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType.shade
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType.ACCESSORY
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType.SHADE
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType.SHADE_CATEGORY_CHOOSER
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.util.DateUtils
import java.io.Serializable

abstract class ConfigurationViewItem(
    val type: ConfigurationViewType,
    val usage: TopBannerMode,
    val configuration: Configuration,
) : Serializable, Comparable<ConfigurationViewItem> {

    /**
     * Evaluated once, so later changes to the configuration do not affect displayPriceInternal.
     */
    private val displayPrice = configuration.displayPrice(true)
    private val catalog: Catalog = configuration.requireCatalog()

    override fun equals(other: Any?): Boolean {
        if (other !is ConfigurationViewItem) return false
        return type == other.type && equalsInternal(other)
    }

    /**
     * Both sides are ranked under this item's usage, even if the other item holds a different
     * mode.
     */
    override fun compareTo(other: ConfigurationViewItem): Int {
        val sortResult = type
            .sortOrder(usage)
            .compareTo(
                other
                    .type
                    .sortOrder(usage)
            )
        // Only equal type ranks reach the subclass comparison.
        return if (sortResult == 0) {
            compareToInternal(other)
        } else sortResult
    }

    fun catalog() = catalog

    abstract fun compareToInternal(other: ConfigurationViewItem): Int

    fun displayPriceInternal(): Boolean = displayPrice

    abstract fun equalsInternal(other: ConfigurationViewItem): Boolean

    /**
     * Final, so subclasses contribute only hashCodeInternal; mixing in the type keeps the hash
     * consistent with equals, which also checks the type.
     */
    final override fun hashCode(): Int {
        return DateUtils.combineHash(hashCodeInternal(), type)
    }

    abstract fun hashCodeInternal(): Int

    enum class Usage {
        CART,
        HTML,
        MAIL,
        RECAP,
    }

    companion object {

        /**
         * A shade with a parent modifiable is located by that modifiable's parent location; every
         * other part uses its own parent target.
         */
        private fun parentLocation(part: BasePart<*, *>): BaseTarget? {
            if (part.partType() == shade) {
                val modifiable = part.parentModifiable()
                if (modifiable != null) {
                    return modifiable.parentLocation()
                }
            }
            return part.parentTarget()
        }

        /**
         * Orders two items by where their parts sit. The first flag is true when both items are
         * parts or both are category choosers.
         */
        private fun sortByTarget(
            hasSameViewType: Boolean,
            me: ConfigurationViewItem,
            myPart: BasePart<*, *>,
            other: ConfigurationViewItem,
            otherPart: BasePart<*, *>,
        ): Int {
            // Shades are keyed by their relationship location's parent id and accessories by the
            // relationship id, so a shade and an accessory can share a target.
            val myPartItem: Long = targetIdOf(myPart)
            val otherPartItem: Long = targetIdOf(otherPart)
            val hasSameTarget = myPartItem == otherPartItem
            // On the same target, part types differ: the shade goes after the accessory.
            if (hasSameTarget && myPart.partType() != otherPart.partType()) {
                return if (myPart.partType() == shade) 1 else -1
            }
            var result = DateUtils.compareNullable(parentLocation(myPart), parentLocation(otherPart))
            // When locations tie and the part types match, the parent targets break the tie.
            if (result == 0 && myPart.partType() == otherPart.partType()) {
                result = DateUtils.compareNullable(myPart.parentTarget<BaseTarget>(), otherPart.parentTarget<BaseTarget>())
            }
            // Mixed view kinds (a part against a chooser) get extra rules keyed on this item's
            // type.
            if (!hasSameViewType) {
                when (me.type) {
                    // An accessory on the same target as a chooser falls through to the -1 below
                    // and sorts before it.
                    ACCESSORY -> if (!hasSameTarget) return result
                    SHADE -> return if (hasSameTarget && result == 0) 1 else result
                    SHADE_CATEGORY_CHOOSER -> return when (other.type) {
                        ACCESSORY ->
                            return if (hasSameTarget) 1 else result
                        SHADE -> return if (hasSameTarget && result == 0) -1 else result
                        else -> throw IllegalArgumentException(
                            "Unsupported type " + other.type
                        )
                    }
                    else -> throw IllegalArgumentException(
                        "Unsupported type " + me.type
                    )
                }
                return -1
            }
            return result
        }

        /**
         * Only shade and accessory parts have a target id; any other part type throws.
         */
        private fun targetIdOf(part: BasePart<*, *>): Long {
            return when (part.partType()) {
                shade -> part.relationship().location().parentId
                accessory -> part.relationship().id()
                else -> throw IllegalArgumentException(
                    "Unsupported item type " + part.partType()
                )
            }
        }

        /**
         * Shared ordering for ACCESSORY, SHADE and SHADE_CATEGORY_CHOOSER items. A chooser is
         * compared through its shade. Any other type throws IllegalArgumentException.
         */
        fun comparePartsAndCategories(
            usage: TopBannerMode,
            me: ConfigurationViewItem,
            other: ConfigurationViewItem,
        ): Int {
            val myPart: BasePart<*, *>
            val hasSameViewType: Boolean
            when (me.type) {
                ACCESSORY, SHADE -> {
                    myPart = (me as ConfigurationViewPart).part
                    hasSameViewType = true
                }
                SHADE_CATEGORY_CHOOSER -> {
                    myPart = (me as ConfigurationViewCategoryChooser).shade
                    hasSameViewType = false
                }
                else -> throw IllegalArgumentException(
                    "Unsupported type " + me.type
                )
            }

            val otherPart: BasePart<*, *>
            val otherHasSameViewType: Boolean
            when (other.type) {
                ACCESSORY, SHADE -> {
                    otherPart = (other as ConfigurationViewPart).part
                    otherHasSameViewType = true
                }
                SHADE_CATEGORY_CHOOSER -> {
                    otherPart = (other as ConfigurationViewCategoryChooser).shade
                    otherHasSameViewType = false
                }
                else -> throw IllegalArgumentException(
                    "Unsupported type " + other.type
                )
            }

            var result = 0
            // True when both items are parts or both are choosers; this is passed to sortByTarget
            // as its same-kind flag.
            val sameViewType = hasSameViewType == otherHasSameViewType
            // Two accessories are ordered by module index from the left when both are modular, and
            // a modular one goes before a non-modular one. Two non-modular accessories stay at 0.
            if (ModelConfiguration.areRecapAccessoriesSortedLeftToRight) {
                if (me.type == ACCESSORY && other.type == ACCESSORY) {
                    val myAccessory = myPart as Accessory
                    val otherAccessory = otherPart as Accessory
                    if (myAccessory
                        .isModular() && otherAccessory
                        .isModular()
                    ) {
                        result = myAccessory
                            .moduleManager()
                            .moduleIndexFromLeft()
                            .compareTo(
                                otherAccessory
                                    .moduleManager()
                                    .moduleIndexFromLeft()
                            )
                    } else if (myAccessory.isModular()) {
                        result = -1
                    } else if (otherAccessory.isModular()) {
                        result = 1
                    }
                }
            }
            // Target sorting replaces any left-to-right result computed above.
            if (usage.sortPartsByTarget) {
                result = sortByTarget(sameViewType, me, myPart, other, otherPart)
            }
            // The parts' natural order is the fallback for any remaining tie.
            if (result == 0) result = myPart.compareTo(otherPart)
            // Only two part items get these final tie-breaks: the doubled flag first, then the
            // rotation.
            if (hasSameViewType && otherHasSameViewType && result == 0) {
                val myViewPart = me as ConfigurationViewPart
                val otherViewPart = other as ConfigurationViewPart
                result = DateUtils.compareNullable(
                    myViewPart
                        .isDoubled, otherViewPart
                        .isDoubled
                )
                if (result == 0) {
                    result = DateUtils.compareNullable(
                        myViewPart
                            .rotatedBy, otherViewPart
                            .rotatedBy
                    )
                }
            }
            return result
        }
    }
}
