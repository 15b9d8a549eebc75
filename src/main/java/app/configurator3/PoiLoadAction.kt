package app.configurator3

import app.cache.tables.PointsOfInformationTable
import app.cache.tables.PointOfInformationLoader
import app.dbcache.CacheType
import app.poi.PoiEvents.ChooserPoiInfo
import app.database.StorageHolder

class PoiLoadAction(private val controller: ConfiguratorController) :
    (ChooserPoiInfo) -> ze.f<*> {
    /**
     * Loads the point of information for the configuration in the event, using that
     * configuration's catalog.
     */
    override fun invoke(poiiData: ChooserPoiInfo): ze.f<*> {
        controller.sceneController().presenter.findConfiguration(poiiData.configurationId)?.let { configuration ->
            val pointsTable = StorageHolder.instance!!.caches.cache(CacheType.POIS) as PointsOfInformationTable
            val subscriber = PointOfInformationLoader(
                pointsTable,
                configuration.requireCatalog().id,
                poiiData.infoPoiID
            )
            val flow = ze.f.f(subscriber, ze.a_2.BUFFER)
                .t(yf.a_2.a)
            return flow
        }
        // Used when no configuration matches the event's id.
        return jf.i_2.r
    }
}
