/*
 * Builds a FurnitureGroups result from three cached database queries, read one after another.
 * Every furniture row goes into withoutStructure, each row from findRecent into
 * withoutDefaultTheme, and each theme row into themesWithoutColors. All three queries share the
 * primary catalog's id, read once at the start, and use closes each cursor when its loop ends.
 */
package app.accessories

import app.accessories.FurnitureDataSource as FurnitureData

import app.data.row.DataLayerRegistry

class DefaultFurnituresLoader(private val furnitureData: FurnitureData) {
    suspend fun load(): FurnitureData.FurnitureGroups {
        val result = FurnitureData.FurnitureGroups()
        // The !! throws when findPrimaryCatalog returns null, so a primary catalog must exist
        // before load runs.
        val currentCatalog = DataLayerRegistry.catalogData.findPrimaryCatalog(false)!!
        val catalogId = currentCatalog.id
        with(furnitureData.instance.database.getCache().furnitures().loadAll()) {
            use { query ->
                while (query.moveToNext()) {
                    // A column 3 value of 0 is replaced by the primary catalog id, and nonzero
                    // values are kept: with primary catalog 12, a row (5, "a", "b", 0) gives an
                    // entry with catalog 12, while (5, "a", "b", 7) keeps 7.
                    val primary =
                        FurnitureData.FurnitureEntry(
                            query.getLong(0),
                            query.getString(1),
                            query.getString(2),
                            query.getLong(3).let { if (it == 0L) catalogId else it },
                        )
                    result.withoutStructure.add(primary)
                }
            }
        }
        with(furnitureData.instance.database.getCache().furnitures().findRecent()) {
            use { query ->
                while (query.moveToNext()) {
                    val secondary =
                        FurnitureData.FurnitureEntry(
                            query.getLong(0),
                            query.getString(1),
                            query.getString(2),
                            query.getLong(3).let { if (it == 0L) catalogId else it },
                        )
                    result.withoutDefaultTheme.add(secondary)
                }
            }
        }
        with(furnitureData.instance.database.getCache().themes().countAll()) {
            use { query ->
                while (query.moveToNext()) {
                    // Theme rows supply only three columns, and the fourth field is the primary
                    // catalog id for every row.
                    val furnitureKey =
                        FurnitureData.ThemeEntry(
                            query.getLong(0),
                            query.getString(1),
                            query.getLong(2),
                            catalogId,
                        )
                    result.themesWithoutColors.add(furnitureKey)
                }
            }
        }
        return result
    }
}
