/*
 * Builds a chooser group with no section and one new category holding all the given items.
 */
package app.configurator3

import app.configurator3.PartChooser.ChooserCategory
import app.configurator3.PartChooserController.ChooserGroup
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem

/**
 * Wraps a list of chooser items in a chooser group holding a single category.
 */
internal object ThemeCategoryFactory : (List<PartChooserItem>) -> ChooserGroup {
    override fun invoke(items: List<PartChooserItem>): ChooserGroup =
        ChooserGroup().apply {
            section = null
            // Inside apply, this.items is the category's own list, while the bare items is the
            // parameter.
            this.items.add(
                ChooserCategory().apply {
                    // The message only goes to standard error; the items are added even when
                    // sub-categories already exist.
                    if (subCategories.isNotEmpty()) {
                        System.err.println("Cannot add child item to part chooser category : this category already contains sub-categories")
                    }
                    this.items.addAll(items)
                },
            )
        }
}
