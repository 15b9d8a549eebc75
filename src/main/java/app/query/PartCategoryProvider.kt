package app.query

import app.data.row.Row

/** The categories of one kind of part (accessories or shades) and the parts' links to them. */
interface PartCategoryProvider {

    /**
     * The categories, of one catalog when [catalogId] is given, by position then name: _id,
     * catalog_id, parent_id, name, reference, position, photo_style.
     */
    fun selectCategories(catalogId: Long?): Row

    /** The (part id, category id) links of the given parts. */
    fun selectLinks(partIds: Collection<Long>): Row
}
