/*
 * A banner item for choosing an accessory, keyed on an optional targeted accessory. Equality,
 * hashing and ordering all use that single field. The displayed name, title and photo fall back
 * through accessory, parent target, collection or a cached text string when parts are missing.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import app.util.DateUtils
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Photo

class ConfigurationViewAccessoryChooser(
    usage: TopBannerMode,
    configuration: Configuration,
    val targetedAccessory: Accessory?,
) : ConfigurationViewItem(ConfigurationViewType.ACCESSORY_CHOOSER, usage, configuration) {
    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        // The cast assumes other is of this class; any other item type throws ClassCastException.
        val itemAccessory = other as ConfigurationViewAccessoryChooser
        return DateUtils.equalsNullable(targetedAccessory, itemAccessory.targetedAccessory)
    }

    /**
     * Only RECAP is supported and any other usage throws. Example: no targeted accessory and a
     * collection named "Oak" gives "Oak"; with neither, the result is "".
     */
    fun name(usage: Usage): String = when (usage) {
        Usage.RECAP -> targetedAccessory?.name() // Accessory > Collection.
            ?: configuration.collection()?.name() ?: ""
        else -> throw IllegalArgumentException("Unsupported usage : $usage")
    }

    /**
     * Uses the name of the accessory's parent target when there is one, otherwise the cached
     * chooser title text.
     */
    fun title(): String = targetedAccessory?.parentTarget<BaseTarget>()?.name()
        ?: Model.instance().cachedText(Strings.CONFIGURATOR_BANNER_ACCESSORY_CHOOSER_TITLE)

    override fun compareToInternal(other: ConfigurationViewItem): Int {
        val itemAccessory = other as ConfigurationViewAccessoryChooser
        return DateUtils.compareNullable(targetedAccessory, itemAccessory.targetedAccessory)
    }

    fun hasPhoto(): Boolean = targetedAccessory?.photo() != null

    /**
     * Seeds the hash with 0 and combines only the accessory, matching the single field compared in
     * equalsInternal.
     */
    override fun hashCodeInternal(): Int = DateUtils.combineHash(0, targetedAccessory)

    fun photo(): Photo? = targetedAccessory?.photo()
}
