package app.cache.contracts

import app.data.row.Row

/** Queries of the price configurations cache. */
interface PriceConfigurationStore {
    fun findKeyed(id: Long): Row
}
