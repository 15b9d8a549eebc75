/*
 * Declares catalog lookups returning a Row: one over optional filters that have defaults, and one
 * by parent id.
 */
package app.query

import app.data.row.Row
import com.talrerel.quadenix.core.model.objects.server.Catalog

interface CatalogQueries {

    fun databaseResultFor(categoryId: Long? = null, referenceField: String? = null, catalog: Catalog? = null, parentId: Long? = null, furnitureId: Long? = null, mainCategory: Boolean = false): Row

    fun findCatalog(parentId: Long): Row
}
