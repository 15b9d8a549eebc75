package app.cache.contracts

import app.data.row.Row

/** Location overrides of one modelable type for a set of targets. */
interface LocationTable {
    fun findRow(modelableType: String?, targetIds: Set<Long>): Row?
}
