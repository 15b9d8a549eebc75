/*
 * Picks a ShadeConfig for one dressing by reading the first row of the theme loader's findShade
 * query, with use closing the cursor; instances are called as functions.
 */
package app.accessories

import com.talrerel.quadenix.core.model.enums.furniture.ShadeConfig

internal class ShadeConfigResolver(
    val loader: ThemeLoader,
    val dressingId: Long,
) : () -> ShadeConfig {
    override fun invoke(): ShadeConfig = loader
        .themeQueries()
        .findShade(dressingId)
        .use { cursor ->
            val isMulti: Boolean
            val hasPrice: Boolean
            if (cursor.moveToNext()) {
                isMulti = cursor.getLong(0) > 1
                hasPrice = cursor.getDouble(1) != null
            } else {
                isMulti = false
                hasPrice = false
            }
            when {
                // A first column above 1 wins over the second-column check, and no row at all
                // gives ZERO_OR_ONE_THEME.
                isMulti -> ShadeConfig.MULTIPLE_THEME
                hasPrice -> ShadeConfig.ONE_THEME_WITH_PRICE
                else -> ShadeConfig.ZERO_OR_ONE_THEME
            }
        }
}
