package app.configurator3

import app.configurator3.PartChooser.ChooserCategory
import app.configurator3.PartChooserController.ChooserGroup

/**
 * Wraps a list of chooser items in a chooser group holding a single category.
 */
internal object ThemeCategoryFactory : (List<ChooserItem<ModelItem>>) -> ChooserGroup<ChooserCategory<ModelItem>> {
    override fun invoke(items: List<ChooserItem<ModelItem>>): ChooserGroup<ChooserCategory<ModelItem>> =
        ChooserGroup<ChooserCategory<ModelItem>>().apply {
            // The group has no section, only the single category below.
            section = null
            children.add(
                ChooserCategory<ModelItem>().apply {
                    // Only a warning is printed here. The items are added either way.
                    if (subCategories.isNotEmpty()) {
                        System.err.println("Cannot add child item to part chooser category : this category already contains sub-categories")
                    }
                    this.items.addAll(items)
                },
            )
        }
}
