/*
 * Reads one furniture variant row and pairs the furniture id with the built variant. The variant
 * takes the catalog of its parent furniture, looked up in the supplied map.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.FurnitureVariant

class FurnitureVariantMapper(instance: DataLayerRegistry) : Command(instance) {
    fun readFurnitureVariant(
        row: Row,
        furnitureById: Map<Long, Furniture>
    ): Pair2<Long, FurnitureVariant> {
        // Column 0 must not be null, because the !! throws otherwise.
        val furnitureId: Long = row.getLongOrNull(0)!!
        val isDisplayable = row.getBoolean(1)
        // getValue throws NoSuchElementException when the id is absent, so the map must hold every
        // furniture that the variant rows refer to.
        val catalog: Catalog = furnitureById.getValue(furnitureId).catalog()
        val v = FurnitureVariant(
            row.getLong(2), catalog,
            row.getString(3), row.getString(4),
            row.getInt(5), isDisplayable
        )
        return Pair2<Long, FurnitureVariant>(furnitureId, v)
    }
}
