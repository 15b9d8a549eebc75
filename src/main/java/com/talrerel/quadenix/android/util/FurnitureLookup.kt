/*
 * Maps a loaded catalog to a flowable of the furniture that a link asks for;
 * AppOpeningManager.loadFurniture() uses it inside flatMap.
 */
package com.talrerel.quadenix.android.util

import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.accessories.FurnitureDataSource
import app.accessories.ReferenceLoader
import app.data.row.DataLayerRegistry as DataManager

/**
 * Loads the deep linked furniture by id, or by reference when no id is given.
 */
internal class FurnitureLookup(
    private val furnitureId: Long?,
    private val furnitureRef: String?,
) : (Catalog) -> Flowable<Furniture> {
    override fun invoke(catalog: Catalog): Flowable<Furniture> =
        if (furnitureId != null) {
            // A given id takes precedence, even when a reference is also set.
            DataManager.furnitureData.observeByIds(listOf(furnitureId))
        } else {
            // Throws IllegalArgumentException when neither an id nor a reference is set.
            require(furnitureRef != null) { "Cannot get furniture without info" }
            val furnitureDataSource: FurnitureDataSource = DataManager.furnitureData
            // The reference lookup is subscribed on the IO scheduler.
            Flowable.create(ReferenceLoader(furnitureDataSource, listOf(furnitureRef), 0), BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
        }
}
