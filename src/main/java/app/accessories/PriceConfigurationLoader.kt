/*
 * Looks up one price configuration by id through its owner's cache, reading only the first row
 * with the owner's reader. A missing row raises NullPointerException naming the id.
 */
package app.accessories

import com.talrerel.quadenix.core.model.objects.server.PriceConfiguration
import kotlin.jvm.internal.Lambda

internal class PriceConfigurationLoader(
    val owner: PriceConfigurationCache,
    val priceConfigurationId: Long,
) : Lambda<PriceConfiguration>(0), Function0<PriceConfiguration> {
    override fun invoke(): PriceConfiguration {
        val item =
            owner.instance.database.getCache().priceConfigurations().findKeyed(priceConfigurationId).use { cursor ->
                if (cursor.moveToNext()) {
                    owner.readPriceConfiguration(cursor)
                } else {
                    null
                }
            }
        // The null-check runs after the cursor is closed, so the cursor is released before any
        // throw.
        item ?: throw NullPointerException("Cannot find price configuration for id $priceConfigurationId")
        return item
    }
}
