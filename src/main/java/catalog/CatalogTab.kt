/*
 * Lists the three catalog tabs: catalog, bookmarks and collection.
 */
package catalog

enum class CatalogTab {
    CATALOG,
    BOOKMARKS,
    COLLECTION
}
