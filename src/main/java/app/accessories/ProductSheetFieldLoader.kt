/*
 * Reads product sheet field rows from the cache database and builds ProductSheetField objects from
 * them with fromCursor. Each result is stored both in a map supplied by the caller and in a small
 * cache keyed by field id. loadFields reuses one ProductSheetFieldTempData for all rows, and
 * onFinish empties the cache.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.network.LruCache
import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.fields.FieldType
import com.talrerel.quadenix.core.model.objects.server.ProductSheetField
import com.talrerel.quadenix.core.model.objects.server.ProductSheetField.ProductSheetFieldTempData
import textutil.normalizeText as normalizeName

internal class ProductSheetFieldLoader(instance: DataLayerRegistry) : Command(instance) {
    val cache = LruCache<Long, ProductSheetField>(50)

    fun fromCursor(
        cursor: Row,
        temporaryData: ProductSheetFieldTempData
    ): ProductSheetField {
        // Column 1 is not read. Columns 0 and 2 to 8 give the id, type, normalized name, position,
        // icon, units, search type and search name. The predefined search field is reset to null
        // on every call, so nothing from the previous row carries over.
        temporaryData.id = cursor.getLong(0)
        temporaryData.type = FieldType.fromValue(cursor.getString(2))
        temporaryData.name = normalizeName(cursor.getString(3))
        temporaryData.position = cursor.getInt(4)
        temporaryData.icon = cursor.getStringOrNull(5)
        temporaryData.units = cursor.getStringOrNull(6)
        temporaryData.predefinedSearchField = null
        temporaryData.searchType = FieldSearchType.fromValue(cursor.getString(7))
        temporaryData.searchName = cursor.getStringOrNull(8)
        return ProductSheetField(temporaryData)
    }

    fun loadFields(
        fields: MutableMap<Long, ProductSheetField>,
        sheetId: Long?,
        productFieldIds: Collection<Long>
    ) {
        instance.database.getCache().productSheetFields().findGroups(sheetId, productFieldIds).use { cursor ->
            val tempData = ProductSheetFieldTempData()
            while (cursor.moveToNext()) {
                val productSheetField = fromCursor(cursor, tempData)
                // A later row with the same id replaces the earlier entry in both the cache and
                // the caller's map.
                cache.put(productSheetField.id(), productSheetField)
                fields[productSheetField.id()] = productSheetField
            }
        }
    }

    override fun onFinish() {
        cache.clear()
    }
}
