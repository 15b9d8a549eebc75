package app.configurator3

import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.server.Shade
import app.query.ListingQueries
import app.query.ShadeSearchQueries
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch

class ShadeIdsMapper(
    private val configuration: Configuration,
    private val controller: PartChooserController,
    private val sorting: PartChooser.ChooserConfiguration,
) : (List<Shade>) -> List<Shade> {
    override operator fun invoke(all: List<Shade>): List<Shade> {
        val dataLayer = DataLayerRegistry.instance!!
        val link = dataLayer.dressingThemeLinkData
        val themeLoader = DataLayerRegistry.dressingThemeData
        val shadeIds: MutableSet<Long> = mutableSetOf()
        // Without a dressing id, shadeIds stays empty and the compatible-shade query then runs on
        // an empty set.
        configuration
            .furniture()
            .dressingId()
            ?.let { id ->
                themeLoader.shadeSearchQueries().searchDressingIds(
                    null,
                    null,
                    id.toLong(),
                    ShadeSearch.ShadeSearchOutput.empty(),
                    false,
                    ShadeSearchQueries.Projection.IDS_ONLY,
                    configuration.requireCatalog().sorting().dressingThemes,
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        // Column 0 is the id because of the IDS_ONLY projection. The set drops
                        // duplicate ids.
                        shadeIds.add(cursor.getLong(0))
                    }
                }
            }

        val relatedShadeIds: MutableSet<Long> = mutableSetOf()
        link.store.database
            .get()
            .listingQueries()
            .compatibleShadesQuery(shadeIds, ListingQueries.Projection.SHADE_IDS_ONLY)
            .use { cursor ->
                while (cursor.moveToNext()) {
                    // Column 0 is the shade id because of the SHADE_IDS_ONLY projection.
                    relatedShadeIds.add(cursor.getLong(0))
                }
            }

        // The listing uses the compatible shade ids, not the dressing's own shade ids.
        return controller.listSearchItems(
            configuration,
            sorting.partLoadingInfo,
            relatedShadeIds,
        )
    }
}
