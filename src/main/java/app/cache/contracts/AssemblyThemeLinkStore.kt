package app.cache.contracts

import app.data.row.Row

/** Queries of the assembly theme links cache. */
interface AssemblyThemeLinkStore {
    fun findById(id: Long): Row

    fun clearAll()
}
