/*
 * Builds ServerShadeType objects from id, reference, name and optional abbreviation for the shared
 * row-to-type cache; repository re-reads the application component's shade type queries on each
 * access.
 */
package app.cache.types

import app.component.ApplicationComponent
import app.data.row.DataLayerRegistry
import app.query.IdSetQueries
import com.talrerel.quadenix.core.model.objects.server.types.ServerShadeType

class ShadeTypeCache(instance: DataLayerRegistry) : ServerTypeCache<ServerShadeType>(instance) {

    override fun createType(
        id: Long, reference: String, name: String, abbreviation: String?
    ) = ServerShadeType(id, reference, name, abbreviation)

    val repository: IdSetQueries
        get() = ApplicationComponent.getInstance().shadeTypeQueries
}
