/*
 * Wraps furnitureData.fillDetails as a plain (List<Furniture>) -> Unit, so callers fill every
 * listed furniture in FillMode.ALL without holding the data source.
 */
package app.accessories

import app.accessories.FurnitureDataSource as FurnitureData

import com.talrerel.quadenix.core.model.enums.FillMode
import com.talrerel.quadenix.core.model.objects.server.Furniture

/**
 * Produces a fill-all operation.
 */
class FillAllFurnitures(private val furnitureData: FurnitureData) :
    (List<Furniture>) -> Unit {
        override fun invoke(furnitures: List<Furniture>) {
            furnitureData.fillDetails(furnitures, FillMode.ALL)
        }
    }
