/*
 * Reads the TempRawData staging table through a cursor and folds its rows into four lists of
 * ValuesBuilder. Rows are grouped by furniture id, and the first row seen for each furniture
 * supplies that furniture's fields. The four lists are built in full and are only emitted after
 * the cursor is read to its end. Any failure, whether in building the query or in reading the
 * rows, is sent to the emitter's onError rather than thrown.
 */
package app.cache.tables

import app.catalog.rawdata.FurnitureRecords
import app.data.row.DataLayerRegistry
import app.database.DatabaseOperations
import data.sync.QueryBuilder
import data.sync.RowReader.DataType
import data.sync.TableRows
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.FlowableEmitter

/**
 * Ends a HomeByMe furniture import: the raw rows kept in TempRawData become furnitures, their
 * category links, their thumbnail and model documents and their structures, emitted in that order.
 * A furniture seen again only adds a category. Reading stops when the subscriber cancels.
 */
internal fun DatabaseOperations.completeImport(emitter: FlowableEmitter<TableRows>) {
    // The query is built in its own try, so a missing primary catalog (the !! throws) or a failed
    // query goes to onError and returns before there is any cursor to close.
    val rows = try {
        val catalogId = DataLayerRegistry.catalogData.findPrimaryCatalog(false)!!.id
        val select = QueryBuilder.createQuery(200)
        select.selectColumns("TempRawData", false, "raw_long_1", "raw_long_2", "raw_string_1", "raw_string_2", "raw_string_3", "raw_string_4")
        select.from("TempRawData")
        // The column order fixes the cursor indices read below: 0 is the furniture id, 1 the
        // category id, 2 the reference, 3 the name, 4 the description and 5 the geometry.
        Pair(catalogId, query(select.toString(), DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING))
    } catch (exception: Exception) {
        emitter.onError(exception)
        return
    }
    val (catalogId, cursor) = rows
    try {
        cursor.use {
            val furnitures = ArrayList<ValuesBuilder>()
            val categoryLinks = ArrayList<ValuesBuilder>()
            val documents = ArrayList<ValuesBuilder>()
            val structures = ArrayList<ValuesBuilder>()
            // The LinkedHashMap keeps furnitures in first-seen order, and each set drops repeated
            // categories, so rows (7,3), (7,3), (7,4) give only the links 7-3 and 7-4.
            val categoriesByFurniture = LinkedHashMap<Long, MutableSet<Long>>()
            while (cursor.moveToNext() && !emitter.isCancelled) {
                val furnitureId = cursor.getLong(0)
                val categoryId = cursor.getLong(1)
                val categories = categoriesByFurniture[furnitureId]
                if (categories != null) {
                    categories.add(categoryId)
                    continue
                }
                // Later rows of this furniture are read only for their category, so the reference,
                // name, description and geometry come from its first row.
                categoriesByFurniture[furnitureId] = mutableSetOf(categoryId)
                val reference = cursor.getString(2)
                val name = cursor.getString(3)
                val description = cursor.getString(4)
                val geometry = cursor.getString(5)
                // Each new furniture adds two documents, a thumbnail and then a model, both from
                // the same geometry string, so documents ends with twice as many rows as
                // furnitures.
                furnitures.add(FurnitureRecords.structureRecord(furnitureId, furnitureId, name, reference, description))
                documents.add(FurnitureRecords.thumbnailRecord(furnitureId, geometry))
                structures.add(FurnitureRecords.shadeRecord(furnitureId, catalogId))
                documents.add(FurnitureRecords.modelRecord(furnitureId, geometry))
            }
            // Links are built only after reading ends, so they include every category a furniture
            // was seen with, whichever row it came from.
            for ((furnitureId, categories) in categoriesByFurniture) {
                for (categoryId in categories) {
                    categoryLinks.add(
                        ValuesBuilder().putLong("furniture_id", furnitureId).putLong("category_id", categoryId),
                    )
                }
            }
            // A cancel during reading leaves the loop early, and these guards then skip the
            // emissions and onComplete.
            if (!emitter.isCancelled) emitter.onNext(TableRows("furnitures", furnitures))
            if (!emitter.isCancelled) emitter.onNext(TableRows("category_links", categoryLinks))
            if (!emitter.isCancelled) emitter.onNext(TableRows("documents", documents))
            if (!emitter.isCancelled) emitter.onNext(TableRows("structures", structures))
        }
        if (!emitter.isCancelled) emitter.onComplete()
    } catch (exception: Exception) {
        // Lists already emitted stay emitted; what remains unsent is dropped.
        emitter.onError(exception)
    }
}
