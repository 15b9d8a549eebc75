/*
 * Turns a furniture search response into TempRawData rows by handing each map of its "results"
 * list to FurnitureRecords.addRow with the call's category id.
 */
package app.catalog.rawdata

import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder

internal class ApiResultsLoader(private val call: ApiCall) :
    (ValueMap) -> TableRows {
    override fun invoke(data: ValueMap): TableRows {
        val rows: MutableList<ValuesBuilder> = mutableListOf()

        // The cast needs a Long under "CATEGORY_KEY", as CategoryRawDataLoader stores it; a
        // missing key fails here.
        val id: Long = call.payload["CATEGORY_KEY"] as Long
        for (result in data.getMapList<Any?>("results")) {
            FurnitureRecords.addRow(rows, ValueMap(result, false), id)
        }
        return TableRows(tableName = "TempRawData", rows = rows)
    }
}
