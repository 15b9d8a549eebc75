package app.menu

import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

/**
 * The drawer's items for a screen of [screen]'s kind: every other type at its enum position, the
 * catalog always, projects, bookmarks and search as the app's data allows them (the other types
 * keep the visibility [MenuItem2.MenuItemFactory.create] fixes).
 */
fun MenuItem2.MenuItemFactory.extract(screen: MenuItem2.ItemType): List<MenuItem2> =
    MenuItem2.ItemType.values().filter { it != screen }.map { type ->
        val visible = when (type) {
            MenuItem2.ItemType.CATALOG -> true
            MenuItem2.ItemType.PROJECTS -> DataLayerRegistry.versionData.showProjects()
            MenuItem2.ItemType.BOOKMARKS -> ModelConfiguration.isConfiguratorBookmarksEnabled
            MenuItem2.ItemType.SEARCH -> DataLayerRegistry.catalogData.isSearchEnabled(null)
            else -> false
        }
        create(type, type.ordinal, visible)
    }
