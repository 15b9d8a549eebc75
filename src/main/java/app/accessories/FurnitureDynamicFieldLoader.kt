/*
 * Maps one database row into a FurnitureDynamicField by filling a caller-supplied temp data object
 * and wrapping it.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import com.talrerel.quadenix.core.model.objects.server.FurnitureDynamicField

internal class FurnitureDynamicFieldLoader(instance: DataLayerRegistry) : Command(instance) {
    fun toFurnitureDynamicField(
        row: Row,
        data: FurnitureDynamicField.FurnitureDynamicFieldTempData,
    ): FurnitureDynamicField {
        data.id = row.getLong(0)
        // Columns 1 and 3 must be non-null or the !! throws, and column 2 is not read here.
        data.furnitureId = row.getLongOrNull(1)!!
        data.dynamicFieldItemId = row.getLongOrNull(3)!!
        data.textValue = row.getStringOrNull(4)
        data.numericValue = row.getBigDecimal(5)
        return FurnitureDynamicField(data)
    }
}
