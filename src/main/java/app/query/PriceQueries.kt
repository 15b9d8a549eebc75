/*
 * Declares price calculation over an optional list of configurable info entries.
 */
package app.query

import app.data.row.Row
import com.talrerel.quadenix.core.model.interfaces.PriceConfigurable

interface PriceQueries {
    fun calculatePrices(configurables: List<PriceConfigurable.PriceConfigurableInfo>?): Row
}
