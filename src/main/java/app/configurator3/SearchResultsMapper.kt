package app.configurator3

import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem

/**
 * Turns the chooser groups of the sections into the search result: one selection per group,
 * rooted in a category holding the group's categories, each on its default category, and the
 * search items that the transform gives (none without transform).
 */
class SearchResultsMapper(
    private val controller: PartChooserController,
    private val chooserConfiguration: PartChooser.ChooserConfiguration,
    private val transform: Function1<*, *>?
) : (List<Any>) -> PartChooser.ChooserSearchResult {
    override fun invoke(groups: List<Any>): PartChooser.ChooserSearchResult {
        val selections = groups.map { group ->
            group as PartChooserController.ChooserGroup
            val root = PartChooser.ChooserCategory()
            group.items.forEach { root.addSubCategory(it) }
            PartChooser.ChooserSelection(chooserConfiguration, group.section, root)
        }
        controller.selectDefaultCategories(chooserConfiguration, selections)
        @Suppress("UNCHECKED_CAST")
        val searchItems = (transform as Function1<Any?, Any?>?)?.invoke(groups) as List<SearchItem>?
        return PartChooser.ChooserSearchResult(selections, searchItems ?: emptyList())
    }
}
