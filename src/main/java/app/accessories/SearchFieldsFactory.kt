/*
 * Builds the sorted search fields for one catalog from its search configuration and one summary
 * row from the furniture cache. Name and reference fields depend only on whether they are enabled.
 * Collection and provider fields also need a positive count in the row, and the x, y and z fields
 * need both range bounds present. Enabled generic items come next, then the simple search field is
 * added, and the whole list is sorted.
 */
package app.accessories

import app.accessories.FurnitureDataSource as FurnitureData

import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.quadenix.core.model.objects.server.Catalog

/**
 * A simple type that lists the available search domains for this catalog.
 */
class SearchFieldsFactory(
    private val catalog: Catalog,
    private val furnitureData: FurnitureData,
) : () -> FurnitureFields {
    override fun invoke(): FurnitureFields {
        val fields = mutableListOf<FurnitureField>()
        val searchConfiguration = catalog.searchConfiguration()
        if (searchConfiguration.nameItem.searchType().isEnabled) {
            fields.add(FurnitureField.from(searchConfiguration.nameItem))
        }
        if (searchConfiguration.referenceItem.searchType().isEnabled) {
            fields.add(FurnitureField.from(searchConfiguration.referenceItem))
        }
        // with(furnitureData) gives access to its instance property for the query below.
        with(furnitureData) {
            instance.database.getCache().furnitures().findFurnitures().use { fieldRow ->
                if (fieldRow.moveToNext()) {
                    val collectionsYes =
                        if (searchConfiguration.collectionItem.searchType().isEnabled) {
                            // An enabled collection field appears only when the column 0 value is
                            // above 0, so a value of 0 hides it.
                            fieldRow.getLong(0) > 0
                        } else {
                            false
                        }
                    if (collectionsYes) {
                        fields.add(FurnitureField.from(searchConfiguration.collectionItem))
                    }
                    val hasBrands =
                        if (searchConfiguration.providerItem.searchType().isEnabled) {
                            fieldRow.getLong(1) > 0
                        } else {
                            false
                        }
                    if (hasBrands) {
                        fields.add(FurnitureField.from(searchConfiguration.providerItem))
                    }
                    // Columns 2 to 7 hold min and max pairs for x, y and z. A null on either side
                    // drops that dimension's field: x min 10 with x max null gives no x field.
                    val rangeXMin = fieldRow.getBigDecimal(2)
                    val rangeXMax = fieldRow.getBigDecimal(3)
                    val rangeYMin = fieldRow.getBigDecimal(4)
                    val rangeYMax = fieldRow.getBigDecimal(5)
                    val rangeZMin = fieldRow.getBigDecimal(6)
                    val rangeZMax = fieldRow.getBigDecimal(7)
                    if (searchConfiguration.xItem.searchType().isEnabled) {
                        if (rangeXMin != null && rangeXMax != null) {
                            fields.add(
                                FurnitureField.from(
                                    searchConfiguration.xItem,
                                    rangeXMin,
                                    rangeXMax,
                                ),
                            )
                        }
                    }
                    if (searchConfiguration.yItem.searchType().isEnabled) {
                        if (rangeYMin != null && rangeYMax != null) {
                            fields.add(
                                FurnitureField.from(
                                    searchConfiguration.yItem,
                                    rangeYMin,
                                    rangeYMax,
                                ),
                            )
                        }
                    }
                    if (searchConfiguration.zItem.searchType().isEnabled) {
                        if (rangeZMin != null && rangeZMax != null) {
                            fields.add(
                                FurnitureField.from(
                                    searchConfiguration.zItem,
                                    rangeZMin,
                                    rangeZMax,
                                ),
                            )
                        }
                    }
                }
            }
            // Generic items need only their enabled flag and do not depend on the summary row.
            for (searchItem in searchConfiguration.genericItems) {
                if (searchItem.searchType().isEnabled) {
                    fields.add(FurnitureField.from(searchItem))
                }
            }
            // A single field found is removed, so only the simple search field remains. With two
            // or more, the simple search field is added beside them: name and reference give three
            // fields. With none found, the list stays empty.
            if (fields.isNotEmpty()) {
                if (fields.size == 1) {
                    fields.clear()
                }
                fields.add(FurnitureField.from(searchConfiguration.simpleSearch))
            }
            // sort uses FurnitureField's natural ordering, so the order in which fields were added
            // does not decide the result.
            fields.sort()
            return FurnitureFields(fields)
        }
    }
}
