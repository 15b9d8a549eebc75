/*
 * Saves an edited price coefficient for one catalog through
 * TypefaceUtils.saveCatalogPriceCoefficient.
 */
package app.fragments

import android.content.Context
import app.deeplink.TypefaceUtils
import com.talrerel.quadenix.core.model.objects.server.Catalog
import java.math.BigDecimal

class CatalogPriceUpdater(private val catalog: Catalog) : (Context, Double) -> Unit {
    override fun invoke(context: Context, value: Double) {
        // BigDecimal(Double) keeps the exact binary value, so 0.1 arrives as
        // 0.1000000000000000055511151231257827…
        TypefaceUtils.saveCatalogPriceCoefficient(context, catalog, BigDecimal(value))
    }
}
