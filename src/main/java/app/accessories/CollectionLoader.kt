/*
 * Replaces the collection references held by collectionables with full collections read from the
 * cache database. attachCollections groups the objects by the id of their current collection and
 * queries all those ids at once. fromCursor builds each result row into an FCollection, and one
 * CollectionTempData is reused for every row. Ids that return no row are cleared to null.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import com.talrerel.quadenix.core.model.interfaces.Collectionable
import com.talrerel.quadenix.core.model.objects.server.FCollection
import com.talrerel.quadenix.core.model.objects.server.FCollection.CollectionTempData

internal class CollectionLoader(instance: DataLayerRegistry) : Command(instance) {
    fun fromCursor(
        cursor: Row,
        temporaryData: CollectionTempData
    ): FCollection {
        // Columns are read by position: 0 is the id, 1 the reference, 2 the name, 3 the technical
        // information and 4 the sales coefficient. Every other field gets a fixed value, so the
        // reused temp object carries nothing over from the previous row.
        temporaryData.id = cursor.getLongOrNull(0)!!.toLong()
        temporaryData.reference = cursor.getString(1)
        temporaryData.name = cursor.getString(2)
        temporaryData.observation = null
        temporaryData.technicalInformation = cursor.getStringOrNull(3)
        temporaryData.technicalDescription = null
        temporaryData.style = null
        temporaryData.providerId = null
        temporaryData.providerName = null
        temporaryData.designerName = null
        temporaryData.congres = null
        temporaryData.isActive = true
        temporaryData.isWebSendingEnabled = true
        temporaryData.salesCoefficient = cursor.getBigDecimal(4)
        return FCollection(temporaryData)
    }

    fun attachCollections(collectionables: Collection<Collectionable>) {
        // Grouping by collection id means that objects pointing at the same collection all receive
        // the one instance built for that id.
        val collectionIds: MutableMap<Long, MutableList<Collectionable>> = LinkedHashMap()
        for (collectionable in collectionables) {
            val collection = collectionable.collection() ?: continue
            val id: Long = collection.id()
            var list = collectionIds[id]
            if (list == null) {
                list = ArrayList<Collectionable>()
                collectionIds[id] = list
            }
            list.add(collectionable)
        }
        instance.database.getCache().collections().findForHome(collectionIds.keys).use { cursor ->
            val temporaryData = CollectionTempData()
            while (cursor.moveToNext()) {
                val collection = fromCursor(cursor, temporaryData)
                val collectionables = collectionIds[collection.id()]
                if (collectionables != null) {
                    for (collectionable in collectionables) {
                        collectionable.setCollection(collection)
                    }
                }
                // Removing the id marks it as resolved, so the ids left after the loop are those
                // with no row. For example, A and B point at collection 7 and C at collection 9,
                // and the query returns only row 7. A and B then get the loaded collection, and C
                // gets null.
                collectionIds.remove(collection.id())
            }
            for ((_, collectionables2) in collectionIds) {
                for (collectionable in collectionables2) {
                    collectionable.setCollection(null)
                }
            }
        }
    }
}
