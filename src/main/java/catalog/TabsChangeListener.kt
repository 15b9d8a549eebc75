/*
 * Callbacks for a tab's visibility change, clearing all tabs, and a tab added or removed.
 */
package catalog

interface TabsChangeListener {
    fun onTabChanged(navName: String?, visibility: Boolean)

    fun onTabsCleared()

    fun availableTabsChange(
        addedTab: CatalogTab? = null,
        removedTab: CatalogTab? = null
    )
}
