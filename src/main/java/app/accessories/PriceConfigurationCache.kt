/*
 * Fills the priceConfigurations list of each PriceConfigurable from link rows and resolves every
 * linked id through an LruCache of 100 PriceConfiguration objects, which onFinish clears.
 * attachPriceConfigurations first groups the linked ids by configurable id. It then replaces each
 * object's list with the resolved configurations, optionally notifying the owning configuration
 * once per item.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.network.LruCache
import com.talrerel.quadenix.core.model.enums.prices.Application
import com.talrerel.quadenix.core.model.enums.prices.Variable
import com.talrerel.quadenix.core.model.interfaces.PriceConfigurable
import com.talrerel.quadenix.core.model.objects.server.PriceConfiguration
import java.util.concurrent.ExecutionException

/**
 * A [Command] for price configuration entities.
 */
class PriceConfigurationCache(dl: DataLayerRegistry) : Command(dl) {

    private val priceConfigurationCache = LruCache<Long, PriceConfiguration>(100)

    /** Reads a price configuration from the current row. */
    internal fun readPriceConfiguration(rs: Row): PriceConfiguration =
        PriceConfiguration(rs.getLong(0), Variable.fromValue(rs.getString(1)), Application.fromValue(rs.getString(2)))

    internal val database get() = instance.database

    fun attachPriceConfigurations(
        objects: Collection<PriceConfigurable>,
        notify: Boolean,
    ) {
        val linksData = instance.getOrCreate(DataLayerRegistry.DataLayerType.PRICE_CONFIGURATION_LINKS)
            as PriceConfigurationLinkData
        val configurablesInfo = objects.map { it.priceConfigurableInfo() }

        // Every input id gets an empty list up front, so the lookup for each object below always
        // finds an entry; objects with the same id share one list.
        val mappedConfigurations = configurablesInfo.map { it.id() }.associateWithTo(
            destination = mutableMapOf<Long, MutableList<Number>>(),
            valueSelector = { mutableListOf<Number>() },
        )

        linksData.instance.database.getCache().priceConfigurationLinks().calculatePrices(configurablesInfo).use { rs: Row ->
            while (rs.moveToNext()) {
                val elementId = rs.getLong(0)
                val priceId = rs.getLong(1)
                // An element id that is not among the inputs has no entry, and the lookup fails
                // with NullPointerException.
                mappedConfigurations[elementId]!!.add(priceId)
            }
        }

        objects.forEach { t ->
            val configurations = t.priceConfigurations()
            // The existing list is cleared, so an object with no link rows ends up empty. E.g. for
            // ids 7 and 9 with rows (7,1) and (7,2), object 7 gets configurations 1 and 2, and
            // object 9 gets none.
            configurations.clear()

            mappedConfigurations[t.priceConfigurableInfo().id()]!!
                .forEach { num: Number ->
                    val configurationId = num.toLong()

                    val configuration =
                        try {
                            // An ExecutionException from the cache lookup is rethrown as an
                            // IllegalArgumentException naming the id.
                            priceConfigurationCache.getOrPut(
                                key = configurationId,
                                defaultValue = PriceConfigurationLoader(this, configurationId),
                            )
                        } catch (ex: ExecutionException) {
                            throw IllegalArgumentException(
                                "Cannot retrieve price configuration for id $configurationId", ex)
                        }

                    configurations.add(configuration)

                    // Notification fires once per added configuration, not once per object.
                    if (notify) {
                        t.configuration().prices().configurables().notifyItemAdded(t)
                    }
                }
        }
    }

    override fun onFinish() {
        priceConfigurationCache.clear()
    }
}
