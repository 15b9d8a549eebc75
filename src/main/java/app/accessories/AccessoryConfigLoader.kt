/*
 * Decides how a furniture item's assembly themes are configured. It queries its owner's theme DAO
 * for the furniture id and reads only the first row. That row is then mapped to an AccessoryConfig
 * value.
 */
package app.accessories

import com.talrerel.quadenix.core.model.enums.furniture.AccessoryConfig
import kotlin.jvm.internal.Lambda

internal class AccessoryConfigLoader(
    val owner: AssemblyThemeLoader,
    val furnitureId: Long,
) : Lambda<AccessoryConfig>(0), Function0<AccessoryConfig> {
    override fun invoke(): AccessoryConfig {
        val themesToCheck = owner.themeDao().findOne(furnitureId)
        themesToCheck.use { cursor ->
            var anythingElse = false
            var hasFixedPrice = false
            if (cursor.moveToNext()) {
                anythingElse = cursor.getLong(0) > 1L
                hasFixedPrice = cursor.getDouble(1) != null
            }
            // The first column being above 1 takes priority over the price check. With no row,
            // both flags stay false and the result is ZERO_OR_ONE_THEME.
            return when {
                anythingElse -> AccessoryConfig.MULTIPLE_THEME
                hasFixedPrice -> AccessoryConfig.ONE_THEME_WITH_PRICE
                else -> AccessoryConfig.ZERO_OR_ONE_THEME
            }
        }
    }
}
