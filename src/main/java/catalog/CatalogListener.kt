package catalog

/**
 * Told by the catalog controller when the user asks for a search (the search results item was
 * shown again).
 */
interface CatalogListener {
    fun showSearch()
}
