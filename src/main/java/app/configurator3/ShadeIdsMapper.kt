/*
 * Turns a list into search items by resolving shade ids through two cursor queries. The first
 * finds theme ids for the configuration's dressing id. The second finds listing ids linked to
 * those themes. The controller's getSearchItems then builds the result from the related ids and
 * the chooser's part loading info.
 */
package app.configurator3

import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import app.query.ListingQueries
import app.query.ShadeSearchQueries
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch

class ShadeIdsMapper(
    private val configuration: Configuration,
    private val controller: PartChooserController,
    private val sorting: PartChooser.ChooserConfiguration,
) : (List<Any>) -> List<SearchItem> {
    override operator fun invoke(all: List<Any>): List<SearchItem> {
        // The !! throws NullPointerException if the registry has no instance yet, so this mapper
        // must only run after that instance is set.
        val dataLayer = DataLayerRegistry.instance!!
        val link = dataLayer.dressingThemeLinkData
        val themeLoader = DataLayerRegistry.dressingThemeData
        val shadeIds: MutableSet<Long> = mutableSetOf()
        // With no dressing id the theme search is skipped and shadeIds stays empty, so the listing
        // lookup below still runs, with an empty set.
        configuration
            .furniture()
            .dressingId()
            ?.let { id ->
                themeLoader.themeQueries().search(
                    null,
                    null,
                    id.toLong(),
                    ShadeSearch.ShadeSearchOutput.empty(),
                    false,
                    ShadeSearchQueries.ShadeSearchMode.IDS_ONLY,
                    configuration.requireCatalog().sorting().dressingThemes,
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        // The search runs in IDS_ONLY mode, so column 0 holds the id. The set
                        // drops repeated ids.
                        shadeIds.add(cursor.getLong(0))
                    }
                }
            }

        val relatedShadeIds: MutableSet<Long> = mutableSetOf()
        dataLayer.database
            .getCache()
            .themeLinks()
            .findListing(shadeIds, ListingQueries.ListingMode.SHADE_IDS_ONLY)
            .use { cursor ->
                while (cursor.moveToNext()) {
                    // In SHADE_IDS_ONLY mode, column 0 of the listing cursor holds the related
                    // shade id.
                    relatedShadeIds.add(cursor.getLong(0))
                }
            }

        return controller.getSearchItems(
            configuration,
            sorting.partLoadingInfo,
            relatedShadeIds,
        )
    }
}
