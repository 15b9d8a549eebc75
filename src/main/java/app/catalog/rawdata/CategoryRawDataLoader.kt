/*
 * Reads every row of the TempRawData table, the table the other loaders return their rows under,
 * and maps each onto a categories row, plus a documents row when it has a picto name. Rows flagged
 * in raw_boolean_2 that carry tag paths in raw_string_2 also yield one furniture search ApiCall
 * per path. These calls are collected while the cursor is read, then passed in order to the
 * config's onApiCall with the last one flagged. The Flowable emits the categories table, then the
 * documents table.
 */
package app.catalog.rawdata

import app.data.row.DataLayerRegistry
import data.sync.RowReader
import app.database.DatabaseOperations
import app.files.FileCache
import app.util.ScaleType
import app.util.TextUtils2
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.APIHeader
import com.talrerel.quadenix.core.model.enums.api.ApiCallMode
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.category.ParametricEntryPoint
import com.talrerel.quadenix.core.model.enums.documents.InternalType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

/**
 * Turns the rows of the TempRawData table into category and document rows
 * and queues the furniture search calls of the categories holding furnitures.
 */
internal class CategoryRawDataLoader(private val database: DatabaseOperations) :
    (ValueMap) -> Flowable<TableRows> {
    override fun invoke(data: ValueMap): Flowable<TableRows> {
        val results: MutableList<TableRows> = mutableListOf()
        // Category names are looked up in data["catalog"]["category"], keyed by each row's
        // raw_string_4.
        val category = ValueMap(ValueMap(data.getMap("catalog"), false).getMap("category"), false)
        val categoryValues: MutableList<ValuesBuilder> = mutableListOf()
        val documentValues: MutableList<ValuesBuilder> = mutableListOf()
        val queryBuilder = QueryBuilder.createQuery(160)
        // This column order fixes the cursor indexes used below: 0 to 3 are raw_long_1 to
        // raw_long_4, 4 to 8 raw_string_1 to raw_string_5, 9 and 10 the two booleans.
        queryBuilder.selectColumns(
            "TempRawData",
            false,
            "raw_long_1",
            "raw_long_2",
            "raw_long_3",
            "raw_long_4",
            "raw_string_1",
            "raw_string_2",
            "raw_string_3",
            "raw_string_4",
            "raw_string_5",
            "raw_boolean_1",
            "raw_boolean_2"
        )
        queryBuilder.from("TempRawData")
        // The DataType list must follow the same column order as the select.
        val cursor: RowReader = database.query(
            queryBuilder.toString(),
            *arrayOf(
                RowReader.DataType.LONG,
                RowReader.DataType.LONG,
                RowReader.DataType.LONG,
                RowReader.DataType.LONG,
                RowReader.DataType.STRING,
                RowReader.DataType.STRING,
                RowReader.DataType.STRING,
                RowReader.DataType.STRING,
                RowReader.DataType.STRING,
                RowReader.DataType.BOOLEAN,
                RowReader.DataType.BOOLEAN
            )
        )
        val apiCalls: MutableList<ApiCall> = mutableListOf()
        cursor.use { c ->
            while (c.moveToNext()) {
                val values = ValuesBuilder()
                val tags: String? = c.getString(7)
                // The raw name, e.g. "Catalogue" for the top row, is the lookup key and also the
                // default; null is looked up as the empty string.
                val tagsString = category.getStringOrDefault(tags.orEmpty(), tags)
                val imgName: String? = c.getStringOrNull(4)
                val categoryTags: String? = c.getStringOrNull(5)
                val picto = c.getStringOrNull(8)
                // Every row newRow builds has a non-null raw_long_1, so the !! holds for those
                // rows.
                val refCount: Long = c.getLongOrNull(0)!!
                val parentId: Long? = c.getLongOrNull(1)
                val position: Long? = c.getLong(3)
                val isMainCategory: Boolean? = c.getBoolean(9)
                val catalogId: Long? = c.getLongOrNull(2)
                val hasFurniture: Boolean = c.getBoolean(10)
                val reference: String? = c.getStringOrNull(6)
                val hasCapture: Boolean = false
                // raw_long_1 becomes the category _id and raw_long_2 its parent_id: family rows
                // point at the top row's timestamp id, category rows at their family's id.
                values.longs["_id"] = refCount
                values.longs["parent_id"] = parentId
                values.put("name", tagsString)
                values.put("reference", reference)
                values.booleans["has_furnitures"] = hasFurniture
                values.booleans["has_captures"] = hasCapture
                values.booleans["main_category"] = isMainCategory
                values.longs["catalog_id"] = catalogId
                values.longs["position"] = position
                // The resolved name is passed to TextUtils2.truncate with a limit of 10 and the
                // model's ellipsis symbol.
                values.put(
                    "short_name",
                    TextUtils2.truncate(tagsString, Model.instance().text(Strings.ELLIPSIZE_SYMBOL), 10).toString()
                )
                values.put("subtitle", null)
                values.put("photo_style", ScaleType.FIT_CENTER.serverValue())
                values.put(
                    "parametric_entry_point",
                    ParametricEntryPoint.NONE.serverValue()
                )
                values.put(
                    "children_order",
                    SortingOrder.DEFAULT.serverValue()
                )

                categoryValues.add(values)
                // Only rows with raw_string_5 set, which addFamilyRows fills with the family's
                // picto, get a photo document; it is tied to the category through internal_id and
                // fileable_id, and its downloaded and ignored flags start false.
                if (picto != null) {
                    val documentValue = ValuesBuilder()
                    documentValue.longs["internal_id"] = refCount
                    documentValue.put("internal_type", InternalType.HOME_BY_ME.value())
                    documentValue.put(
                        "url",
                        "https://platform.by.me/assets/images/pictos/$picto.svg"
                    )
                    documentValue.longs["size"] = 2000L
                    documentValue.longs["position"] = null
                    documentValue.put("file_type", "photo")
                    documentValue.longs["fileable_id"] = refCount
                    documentValue.put("fileable_type", "category")
                    documentValue.put(
                        "directory",
                        FileCache.modelFileName("photo", "category", refCount)
                    )
                    documentValue.booleans["downloaded"] = hasCapture
                    documentValue.booleans["ignored"] = hasCapture
                    documentValue.longs["last_modification"] = System.currentTimeMillis()
                    documentValues.add(documentValue)
                }

                // Family rows leave raw_string_2 null, so only the category rows that
                // addFamilyRows builds reach this branch.
                if (hasFurniture && categoryTags != null) {
                    val header = mutableMapOf<String, APIHeader>()
                    header["Content-Type"] = APIHeader.APPLICATION_JSON
                    header["timestamp"] = APIHeader.TIMESTAMP_UNIX_GMT

                    // raw_string_2 holds tag paths joined by ":", each path being ids joined by
                    // ";" from the deepest id up; e.g. "12;7:13;7" gives two calls, searching ids
                    // 12 and 7, then 13 and 7. Trailing empty parts are dropped, so an empty
                    // string gives no call.
                    val splittedTags = Regex(":")
                        .split(categoryTags)
                        .dropLastWhile { s: String -> s.isEmpty() }
                        .toTypedArray()

                    for (tag in splittedTags) {
                        // imgName, the family's tag id from raw_string_1, goes into the query as
                        // an extra closed_tags_id term.
                        val apiCall = ApiCall(
                            ApiType.HBM_FURNITURES,
                            ApiCallMode.POST,
                            "https://platform.by.me/3/search?languageID=1",
                            null,
                            header,
                            RawDataBuilder.buildSearchQuery(
                                imgName,
                                *Regex(";")
                                    .split(tag)
                                    .dropLastWhile { s: String -> s.isEmpty() }
                                    .toTypedArray()
                            ),
                            null
                        )
                        // ApiResultsLoader reads this key back as a Long to tie the results to
                        // their category.
                        apiCall.payload.put("CATEGORY_KEY", refCount)
                        apiCalls.add(apiCall)
                    }
                }
            }
            // With no calls maxIndex is -1 and the loop does not run; otherwise only the last call
            // gets true.
            val maxIndex: Int = apiCalls.size - 1
            for ((index, call) in apiCalls.withIndex()) {
                DataLayerRegistry.instance!!
                    .config
                    .onApiCall(
                        APIEndpoint.FURNITURES,
                        call,
                        index == maxIndex
                    )
            }
        }

        // Both tables are emitted even when empty, categories first.
        results.add(TableRows(tableName = "categories", rows = categoryValues))
        results.add(TableRows(tableName = "documents", rows = documentValues))
        return Flowable.fromIterable(results)
    }
}
