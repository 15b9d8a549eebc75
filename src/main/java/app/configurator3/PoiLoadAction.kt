/*
 * Looks up the configuration named by the selection's target id. If it exists, the code streams
 * matching points of information from the cache table, keyed by that configuration's catalog id
 * and the selected name, loading on the io scheduler. With no such configuration, the Flowable
 * completes at once without items.
 */
package app.configurator3

import app.cache.tables.PointsOfInformationTable
import app.cache.tables.PointOfInformationLoader
import app.dbcache.CacheDatabase.CacheType
import touch.PoiSelectionHandler.Snapshot as ChooserPoiInfo
import app.database.StorageHolder
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Observable
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation

class PoiLoadAction(private val controller: ConfiguratorController) :
    (ChooserPoiInfo) -> Flowable<PointOfInformation> {
    override fun invoke(poiiData: ChooserPoiInfo): Flowable<PointOfInformation> {
        controller.projectController.projectState.findConfiguration(poiiData.targetId)?.let { configuration ->
            val pointsTable = StorageHolder.cache.getCache(CacheType.POIS) as PointsOfInformationTable
            val subscriber = PointOfInformationLoader(
                pointsTable,
                configuration.requireCatalog().id,
                poiiData.poiName
            )
            // BUFFER keeps every item the loader emits until the subscriber requests it.
            val flow = Observable.create(subscriber).toFlowable(BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
            return flow
        }
        return Flowable.empty()
    }
}
