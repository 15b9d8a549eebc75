/*
 * Builds the banner entry that offers to swap the configuration's product. It shows the name in
 * the recap, a cached title text, and the configuration's main photo.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import app.util.DateUtils
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode

/** The banner's entry to replace the configuration's product by another of its collection. */
class ConfigurationViewProductChooser(
    usage: TopBannerMode,
    configuration: Configuration,
) : ConfigurationViewItem(ConfigurationViewType.PRODUCT_CHOOSER, usage, configuration) {
    /**
     * Two entries are equal when their configurations have the same furniture, and a null
     * furniture matches a null one.
     */
    override fun equalsInternal(other: ConfigurationViewItem): Boolean =
        DateUtils.equalsNullable(configuration.furniture(), other.configuration.furniture())

    /**
     * Hashes the same furniture that equalsInternal compares, so equal entries get equal hashes.
     */
    override fun hashCodeInternal(): Int = DateUtils.combineHash(0, configuration.furniture())

    /**
     * Returns 0, so two product choosers never rank before one another.
     */
    override fun compareToInternal(other: ConfigurationViewItem): Int = 0

    /** Only RECAP is supported: the furniture's name, else its collection's. */
    fun name(usage: Usage): String = when (usage) {
        // Uses the furniture's name, then the collection's name when no furniture or name is set.
        // It gives an empty text when neither gives one.
        Usage.RECAP -> configuration.furniture()?.name() ?: configuration.collection()?.name() ?: ""
        else -> throw IllegalArgumentException("Unsupported usage : $usage")
    }

    fun title(): String = Model.instance().cachedText(Strings.CONFIGURATOR_BANNER_PRODUCT_CHOOSER_TITLE)

    fun hasPhoto(): Boolean = photo() != null

    /** Path or url of the furniture's photo. */
    fun photo(): String? = configuration.mainPhoto()
}
