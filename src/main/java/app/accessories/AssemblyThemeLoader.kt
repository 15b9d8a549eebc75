/*
 * Loads assembly themes for a configuration from the theme cache tables and keeps a 50-entry
 * accessory-config cache that onFinish clears. findAssemblyTheme takes the first matching theme
 * row in catalog sort order and passes it to readAssemblyTheme. readAssemblyTheme fills a
 * temp-data holder, builds the theme, links it to the configuration and attaches link rows read
 * through the ASSEMBLY_THEME_LINKS data layer. It may also derive a display price from the
 * accessories the theme brings.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.network.LruCache
import app.configuration.creation.QuadenixConfigurationCreator.Companion as PartProviders
import app.query.AssemblyThemeQueries
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.furniture.AccessoryConfig
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.AssemblyTheme
import com.talrerel.quadenix.core.model.objects.server.AssemblyTheme.AssemblyThemeTempData
import com.talrerel.quadenix.core.model.objects.server.AssemblyThemeLink
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils
import java.math.BigDecimal

class AssemblyThemeLoader(instance: DataLayerRegistry) : Command(instance) {
    /**
     * Capped at 50 entries and emptied when the command finishes.
     */
    val accessoryConfigCache: LruCache<Long, AccessoryConfig> = LruCache(50)

    fun themeDao(): AssemblyThemeQueries = instance.database.getCache().assemblyThemes()

    fun findAssemblyTheme(configuration: Configuration): AssemblyTheme? {
        // There is no theme, and null is returned, when the furniture has no assembly id or its
        // accessory config is not configurable.
        val assemblyId = configuration.furniture().assemblyId()?.toLong() ?: return null

        if (!configuration.furniture().accessoryConfig().isConfigurable) return null

        return themeDao()
            .searchEntries(null, assemblyId, true, configuration.requireCatalog().sorting().assemblyThemes)
            .use { cursor ->
                if (cursor.moveToNext()) {
                    // A fresh holder is created per call. Every field of the holder is overwritten
                    // in readAssemblyTheme, so a caller reading several rows can reuse one.
                    readAssemblyTheme(cursor, configuration, AssemblyThemeTempData())
                } else {
                    null
                }
            }
    }

    fun readAssemblyTheme(
        row: Row,
        configuration: Configuration,
        tempData: AssemblyThemeTempData,
    ): AssemblyTheme {
        // Column order is fixed: id, name, nullable price, default flag, container id, position.
        tempData.apply {
            id = row.getLong(0)
            name = row.getString(1)
            price = row.getBigDecimalOrNull(2)
            isDefault = row.getBoolean(3)
            containerId = row.getLong(4)
            position = row.getInt(5)
        }
        val theme = AssemblyTheme(tempData)
        theme.linkTo(configuration)
        val linkData = instance.getOrCreate(DataLayerRegistry.DataLayerType.ASSEMBLY_THEME_LINKS) as AssemblyThemeLinkData
        val links = ArrayList<AssemblyThemeLink>()
        linkData.instance.database.getCache().assemblyThemeLinks().findById(theme.id()).use { cursor ->
            while (cursor.moveToNext()) {
                links.add(
                    AssemblyThemeLink(
                        cursor.getLong(0),
                        cursor.getLong(1),
                        cursor.getLong(2),
                        cursor.getLong(3),
                        cursor.getBoolean(4),
                        cursor.getString(5),
                        cursor.getStringOrNull(6),
                    ),
                )
            }
        }
        theme.addLinks(links)

        // This applies only when computed display prices are enabled and the theme has no raw
        // price. The theme is reset and loaded on configuration.copy() rather than on the passed
        // configuration, then the part prices of all its accessories are summed. A zero sum leaves
        // the display price unset; accessories priced 12.50 and 7.50 give 20.00.
        if (ModelConfiguration.isThemeDisplayPriceComputed && theme.rawPrice(true) == null) {
            val copiedConfig: Configuration = configuration.copy()
            copiedConfig.assemblyThemeInstance().reset(true)
            copiedConfig.assemblyThemeInstance().loadFrom(theme)
            val accessoryPriceSum: BigDecimal = PartsUtils.allAccessoriesFromTheme(copiedConfig, PartProviders.noOptionsProvider().value).fold(BigDecimal.ZERO) { sum, accessory ->
                sum.add(copiedConfig.prices().parts().price(accessory))
            }
            if (accessoryPriceSum.compareTo(BigDecimal.ZERO) != 0) {
                theme.setDisplayPrice(accessoryPriceSum)
            }
        }

        return theme
    }

    override fun onFinish() {
        accessoryConfigCache.clear()
    }
}
