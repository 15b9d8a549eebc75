/*
 * Builds ServerCapture objects from cache rows and streams them through RxJava. loadCaptures wraps
 * a CategoriesEmitter, created with this loader, in a Flowable. That Flowable uses the BUFFER
 * backpressure strategy and subscribes on the io scheduler. fromCursor maps one row at a time and
 * resolves the catalog and the parent category from the given map.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import com.talrerel.quadenix.core.model.objects.server.ServerCapture.ServerCaptureTempData
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers

class ServerCaptureLoader(instance: DataLayerRegistry) : Command(instance) {
    fun fromCursor(
        cursor: Row,
        categories: Map<Long, Category>,
        data: ServerCaptureTempData
    ): ServerCapture {
        // The camera values in columns 4 to 12 fall back to zero when they are empty. The parent
        // is null when column 14 names a category that is not in the map.
        data.id = cursor.getLong(0)
        data.name = cursor.getString(1)
        data.description = cursor.getString(2)
        data.catalog = instance.catalogData.requireCatalog(cursor.getLong(3))
        data.focalLength = cursor.getBigDecimalOrZero(4)
        data.sensorHeight = cursor.getBigDecimalOrZero(5)
        data.positionX = cursor.getBigDecimalOrZero(6)
        data.positionY = cursor.getBigDecimalOrZero(7)
        data.positionZ = cursor.getBigDecimalOrZero(8)
        data.rotationW = cursor.getBigDecimalOrZero(9)
        data.rotationX = cursor.getBigDecimalOrZero(10)
        data.rotationY = cursor.getBigDecimalOrZero(11)
        data.rotationZ = cursor.getBigDecimalOrZero(12)
        data.position = cursor.getInt(13)
        data.parent = categories[cursor.getLong(14)]
        val capture = ServerCapture(data)
        // Documents are attached and parent sorting is applied to the new capture before it is
        // returned.
        DataLayerRegistry.documentData.attachDocument(capture)
        applyParentSorting(capture, categories)
        return capture
    }

    fun loadCaptures(categories: Collection<Category>): Flowable<ServerCapture> {
        return Flowable
            .create(
                CategoriesEmitter(categories, this),
                BackpressureStrategy.BUFFER
            )
            .subscribeOn(Schedulers.io())
    }
}
