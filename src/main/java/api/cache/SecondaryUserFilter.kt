/*
 * Builds the list of distinct secondary users from server rows. With zero or one user, it stores
 * that choice in preferences and returns an empty list.
 */
package api.cache

import app.catalog2.CatalogAccess
import app.data.row.DataLayerRegistry
import data.sync.ValueMap
import analytics.PreferencesStore

object SecondaryUserFilter : Function1<List<ValueMap>, List<CatalogAccess>> {

    override fun invoke(list: List<ValueMap>): List<CatalogAccess> {
        val uniqueUsers = mutableListOf<CatalogAccess>()
            .apply {
                list.forEach {
                    val user = CatalogAccess(
                        name = it.getStringOrEmpty("name"),
                        photo = it.getNonBlankString("photo_url"),
                        userId = it.getStringOrEmpty("user_id")
                    )
                    // Duplicates are matched on name and userId only, so the first row's photo is
                    // kept.
                    if (none { u -> u.name == user.name && u.userId == user.userId }) {
                        add(user)
                    }
                }
            }
        if (uniqueUsers.size <= 1) {
            // A single (or no) secondary user is selected directly instead of being offered
            val selectedUser = uniqueUsers.firstOrNull()
            DataLayerRegistry.preferencesData.putString(
                PreferencesStore.PreferenceKey.SELECTED_SECONDARY_USER_ID,
                selectedUser?.userId ?: ""
            )
            // An empty result therefore means there is no choice left to offer.
            uniqueUsers.clear()
        }
        return uniqueUsers
    }
}
