package app.query

import app.data.row.Row
import com.talrerel.quadenix.core.model.objects.server.Catalog

interface CatalogQueries {

    /**
     * Every parameter defaults, so a bare call passes all nulls and useFilter false.
     */
    fun databaseResultFor(all: Long? = null, name: String? = null, catalog: Catalog? = null, categoryId: Long? = null, filterCategoryId: Long? = null, useFilter: Boolean = false): Row

    fun findCatalog(id: Long): Row
}
