/*
 * Row mapper that hands each row to the data source's readFurniture, reusing one furniture temp
 * data object and a fixed category lookup map across rows.
 */
package app.accessories

import app.data.row.Row
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Furniture

internal class FurnitureCategoryMapper(
    private val owner: FurnitureDataSource,
    private val furnitureData: Furniture.FurnitureTempData,
    private val categoriesById: Map<Long, Category>
) : (Row) -> Any {
    override fun invoke(row: Row): Any {
        return owner.readFurniture(furnitureData, row, categoriesById)
    }
}
