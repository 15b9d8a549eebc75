package app.cache.contracts

import app.data.row.Row

/** Zone overrides of one modelable type for a set of targets. */
interface ZoneTable {
    fun findRow(modelableType: String?, targetIds: Set<Long>): Row?
}
