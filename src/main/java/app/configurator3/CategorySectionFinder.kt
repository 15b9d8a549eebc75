/*
 * Picks the chooser categories to show: all of them when the project has no shade category,
 * otherwise only the category whose part category id equals the shade category id.
 */
package app.configurator3

/**
 * Find out what sections must be shown.
 */
class CategorySectionFinder(
    private val sections: Map<Long, PartChooser.ChooserCategory>
) :
    (ConfiguratorController) -> Any {
    override fun invoke(controller: ConfiguratorController): Any {
        val shadeCategory = controller.projectController.findShadeCategory()
        shadeCategory ?: return sections.values
        // Falls back to every category when none matches.
        return sections.values.find {
            val categoryId = it.partCategory?.id
            val shadeCategoryId = shadeCategory.id
            categoryId == shadeCategoryId
        }?.let { listOf(it) }
            ?: sections.values
    }
}
