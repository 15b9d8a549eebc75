/*
 * A banner item for choosing between two shade categories for one shade, with one of them marked
 * as selected. Equality and hashing use only the first and second categories. Ordering goes
 * through comparePartsAndCategories with the item's usage. Name and photo come from the selected
 * category, and the title is a fixed cached text.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import app.util.DateUtils
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.parts.categories.ShadeCategory

class ConfigurationViewCategoryChooser(
    usage: TopBannerMode,
    configuration: Configuration,
    internal val shade: Shade,
    private val firstCategory: ShadeCategory,
    private val secondCategory: ShadeCategory,
    private val selectedCategory: ShadeCategory,
) : ConfigurationViewItem(
    type = ConfigurationViewType.SHADE_CATEGORY_CHOOSER,
    usage = usage,
    configuration = configuration,
) {
    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        // The cast assumes other is a category chooser; any other item type throws
        // ClassCastException.
        val itemCategoryChooser = other as ConfigurationViewCategoryChooser

        // The shade and the selected category are left out, so choosers that differ only in those
        // compare equal.
        return DateUtils.equalsNullable(firstCategory, itemCategoryChooser.firstCategory) &&
            DateUtils.equalsNullable(secondCategory, itemCategoryChooser.secondCategory)
    }

    /**
     * Combines the two categories in the same order as equalsInternal, so equal items hash alike.
     */
    override fun hashCodeInternal(): Int =
        DateUtils.combineHash(DateUtils.combineHash(0, firstCategory), secondCategory)

    override fun compareToInternal(other: ConfigurationViewItem): Int =
        comparePartsAndCategories(usage, this, other)

    fun firstCategory(): ShadeCategory = firstCategory

    /**
     * Reflects only the selected category, not the first or second.
     */
    fun hasPhoto() = selectedCategory.photo() != null

    fun name(): String = selectedCategory.name

    fun photo(): Photo? = selectedCategory.photo()

    fun secondCategory(): ShadeCategory = secondCategory

    fun selectedCategory(): ShadeCategory = selectedCategory

    /**
     * The same title for every instance, whatever the categories.
     */
    fun title(): String = Model.instance().cachedText(Strings.CONFIGURATOR_BANNER_CHOOSER_TITLE)
}
