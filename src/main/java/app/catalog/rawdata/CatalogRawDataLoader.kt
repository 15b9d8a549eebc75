/*
 * Builds the TempRawData rows of one catalogue: a single top category row, then the rows
 * RawDataBuilder.addFamilyRows adds for each entry of the "families" list. The top row's
 * raw_long_1 and each family row's raw_long_2 get the same timestamp value, so families hang under
 * that top row.
 */
package app.catalog.rawdata

import app.data.row.DataLayerRegistry
import app.util.DateUtils
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder

class CatalogRawDataLoader : (ValueMap) -> TableRows {
    /**
     * Holding RawDataBuilder.lock makes each read-and-increment of counter atomic between
     * concurrent loads.
     */
    override fun invoke(data: ValueMap): TableRows = synchronized(RawDataBuilder.lock) {
        val id = RawDataBuilder.counter++
        val existingRows = mutableListOf<ValuesBuilder>()
        // Fails with a NullPointerException when no primary catalogue is found.
        val catalog = DataLayerRegistry.catalogData.findPrimaryCatalog(false)!!
        val catalogId = catalog.id
        val families = data.getMapList<Any?>("families")
        val timestamp = DateUtils.combineHashLong(System.currentTimeMillis(), families)
        val topCategory = RawDataBuilder.newRow(
            rawLong1 = timestamp,
            rawLong2 = null,
            rawLong3 = catalogId,
            rawLong4 = id.toLong(),
            rawString1 = null,
            rawString2 = null,
            rawString3 = "top_category",
            rawString4 = "Catalogue",
            rawString5 = null,
            rawBoolean1 = false,
            rawBoolean2 = false
        )
        existingRows.add(topCategory)
        for ((position, family) in families.withIndex()) {
            RawDataBuilder.addFamilyRows(
                rows = existingRows,
                family = family,
                catalogId = catalogId,
                timestamp = timestamp,
                position = position.toLong()
            )
        }
        TableRows(tableName = "TempRawData", rows = existingRows)
    }

}
