/*
 * Reads dressing themes for a configuration's furniture through the theme search queries and fills
 * them with documents, links, mock shades and, when ModelConfiguration enables it, a display price
 * summed from the shades each theme yields. findDressingTheme and findTheme read one row and fill
 * that theme at once; listDressingThemes streams rows through a BatchedCursorList and fills each
 * batch with fillThemeDetails, sending results to an optional FlowableEmitter that is completed or
 * given the error. Every search needs the furniture's dressing id and returns nothing without it.
 * ShadeConfigResolver also queries through themeQueries, and onFinish empties the ShadeConfig
 * cache.
 */
package app.accessories

import app.configuration.creation.BatchedCursorList
import app.configuration.creation.QuadenixConfigurationCreator.Companion as LoadedShades
import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.network.LruCache
import app.query.ShadeSearchQueries
import app.query.ListingQueries
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.furniture.ShadeConfig
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseThemeLinks
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Theme
import com.talrerel.quadenix.core.model.objects.server.ThemeLink
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils
import java.math.BigDecimal
import io.reactivex.rxjava3.core.FlowableEmitter

class ThemeLoader(instance: DataLayerRegistry) : Command(instance) {

    val shadeConfigCache: LruCache<Long, ShadeConfig> = LruCache(50)

    /** @param shadeSearch used to find the proper dressing. */
    fun findDressingTheme(shadeSearch: Configuration): Theme? {
        // Without a default theme id the search gets a null id and the flag true; with one, it
        // gets the id and false.
        val themeId: Long? = shadeSearch.furniture().defaultThemeId()
        val dressingId: Long? = shadeSearch.furniture().dressingId()
        // No dressing id means no search at all and a null result.
        if (dressingId != null) {
            themeQueries()
                .search(
                    themeId, null,
                    dressingId,
                    ShadeSearch.ShadeSearchOutput.empty(),
                    themeId == null,
                    ShadeSearchQueries.ShadeSearchMode.CLASSIC,
                    shadeSearch.requireCatalog().sorting().dressingThemes,
                )
                .use(
                    { row ->
                        if (row.moveToNext()) {
                            // Only the first row is read, and fullyFill true gives it links,
                            // documents and display price before returning.
                            return readTheme(row, shadeSearch, true, Theme.ThemeTempData())
                        }
                    }
                )
        }
        return null
    }

    /**
     * Column positions 0 to 7 must follow the theme search select. With fullyFill the theme is
     * filled on its own; listDressingThemes passes false and fills whole batches instead, so each
     * theme is filled once.
     */
    private fun readTheme(
        row: Row,
        shadeSearch: Configuration,
        fullyFill: Boolean,
        themeTempData: Theme.ThemeTempData,
    ): Theme {
        themeTempData.id = row.getLong(0)
        themeTempData.name = row.getString(1)
        themeTempData.reference = row.getString(2)
        themeTempData.price = row.getBigDecimalOrNull(3)
        themeTempData.isDefault = row.getBoolean(4)
        themeTempData.containerId = row.getLong(5)
        themeTempData.position = row.getInt(6)
        themeTempData.configChoice = row.getStringOrNull(7)
        val theme: Theme = Theme(themeTempData)
        theme.linkTo(shadeSearch)
        if (fullyFill) {
            fillThemeDetails(shadeSearch, listOf(theme))
        }
        return theme
    }

    /** Fill the [Theme] content : [ThemeLink]s, mock shades and display prices. */
    fun fillThemeDetails(shadeSearch: Configuration, themes: Collection<Theme>) {
        DataLayerRegistry.documentData.attachDocuments(themes)

        // Attach the links to their themes.
        val themesById: MutableMap<Long, Theme> = LinkedHashMap()
        // Themes are keyed by id to route each link row to its theme; with duplicate ids the later
        // theme takes all the links.
        for (loopedTheme in themes) {
            themesById[loopedTheme.id()] = loopedTheme
        }
        // The listing is asked for exactly these ids, and the !! below throws NullPointerException
        // for a link whose theme id is not among them.
        instance.dressingThemeLinkData
            .instance
            .database
            .getCache()
            .themeLinks()
            .findListing(themesById.keys, ListingQueries.ListingMode.CLASSIC)
            .use { row ->
                while (row.moveToNext()) {
                    // Column 5 is turned into a category list by BasePart.categoriesAsList; column
                    // 6 may be null.
                    val links: ThemeLink = ThemeLink(
                        row.getLong(0),
                        row.getLong(1),
                        row.getLong(2),
                        row.getLong(3),
                        row.getString(4),
                        BasePart.categoriesAsList(row.getString(5)),
                        row.getStringOrNull(6),
                    )
                    themesById[links.themeId()]!!.addLink(links)
                }
            }

        // Create mock shades in order to get proper background/foreground for theme
        // photos. Only do so when there is no theme photo.
        val themeToMockShades: MutableList<Theme.MockShade> = ArrayList()
        for (loopedTheme in themes) {
            // Links are attached above, so this test sees them; a theme without links gets no mock
            // shade even when it has no photo.
            if (loopedTheme.photo() == null && !loopedTheme.links().isEmpty()
            ) {
                themeToMockShades.add(Theme.MockShade.of(loopedTheme))
            }
        }
        DataLayerRegistry.documentData.attachDocuments(themeToMockShades)

        // The whole display price pass runs only when this global flag is set.
        if (ModelConfiguration.isThemeDisplayPriceComputed) {
            val shades: MutableList<Shade> = ArrayList()
            val themeToShades: MutableMap<Theme, Collection<Shade>> = LinkedHashMap()
            // Make a list of the shades and remember which shades belong to
            // each theme and compute their prices.
            for (loopedTheme in themes) {
                // Do not do all that stuff if the price is already specified.
                if (loopedTheme.rawPrice(true) != null) {
                    continue
                }
                // Each theme gets its own copy of the search configuration, whose theme instance
                // is reset and then loaded from that theme before its shades are resolved.
                val tempConfig: Configuration = shadeSearch.copy()
                tempConfig.themeInstance().reset(true)
                tempConfig.themeInstance().loadFrom(loopedTheme)
                // Every resolved part is stored as displayed on the copy and cast to Shade; a part
                // of another type throws ClassCastException.
                val themeShades: Collection<Shade> =
                    PartsUtils.allShadesFromTheme(
                            tempConfig,
                            LoadedShades.shadeOnlyProvider().value,
                        ).map { part ->
                            tempConfig.storeDisplayedPart(part, true)
                            return@map part as Shade
                        }
                // All shades go into one list for a single price configuration call, while the map
                // keeps which theme each came from.
                shades.addAll(themeShades)
                themeToShades[loopedTheme] = themeShades
            }
            // Attach the price configurations to all shades.
            (instance.getOrCreate(
                    DataLayerRegistry.DataLayerType.PRICE_CONFIGURATIONS
                ) as PriceConfigurationCache)
                .attachPriceConfigurations(shades, true)

            // Sum the price of the shades.
            for ((key, value) in themeToShades.entries) {
                // Sum per theme, e.g. shades priced 10 and 5.5 give 15.5; each shade is priced
                // through its own configuration, which must not be null.
                var price: BigDecimal = BigDecimal.ZERO
                value.forEach { shade: Shade ->
                    price = price.add(
                            shade.configuration()!!
                                .prices().parts().price(shade))
                }
                // compareTo ignores scale, so a total of 0.00 also counts as zero and leaves the
                // theme without a display price.
                if (price.compareTo(BigDecimal.ZERO) != 0) {
                    key.setDisplayPrice(price)
                }
            }
        }
    }

    /** Lists the dressing themes in batches, pushing them to [observer] when there is one. */
    @Throws(Exception::class)
    fun listDressingThemes(
        instance: Configuration, shadeSearchOutput: ShadeSearch.ShadeSearchOutput,
        observer: FlowableEmitter<in Theme>?,
    ): List<Theme> {
        var themes: MutableList<Theme> = ArrayList()
        // Without a dressing the emitter still completes unless cancelled, and the empty list is
        // returned.
        if (instance.furniture().dressingId() == null) {
            if (observer != null && !(observer as FlowableEmitter<*>).isCancelled()) {
                observer.onComplete()
            }
            return themes
        }
        themeQueries()
            .search(
                null, null,
                instance.furniture().dressingId()!!,
                shadeSearchOutput,
                false,
                ShadeSearchQueries.ShadeSearchMode.CLASSIC,
                instance.requireCatalog().sorting().dressingThemes,
            )
            .use(
                { row ->
                    try {
                        // One temp data object is reused for every row, overwritten by readTheme
                        // each time.
                        val themeTempData: Theme.ThemeTempData = Theme.ThemeTempData()
                        val collector: BatchedCursorList<Theme> =
                            BatchedCursorList.create(50)
                        collector.setCursor(row)
                        // readTheme runs with fullyFill false here, so each batch is filled in one
                        // fillThemeDetails call.
                        collector.batchCallback = { themes ->
                            fillThemeDetails(
                                instance,
                                themes,
                            )
                        }
                        collector.extractor = { input ->
                            readTheme(
                                input,
                                instance,
                                false,
                                themeTempData,
                            )
                        }
                        // With an emitter the themes are only emitted and the returned list stays
                        // empty; completion and errors follow the same rules as the shade
                        // listings.
                        if (observer != null) {
                            collector.observer = observer
                            collector.collect()
                        } else {
                            themes = collector.collect()
                        }
                        if (observer != null && !(observer as FlowableEmitter<*>).isCancelled()) {
                            observer.onComplete()
                        }
                    } catch (e: Exception) {
                        if (observer != null) {
                            (observer as FlowableEmitter<*>).onError(e)
                        } else {
                            throw e
                        }
                    }
                }
            )
        return themes
    }

    /** Theme queries of the database. */
    fun themeQueries(): ShadeSearchQueries =
        instance
            .database
            .getCache()
            .themes()

    /**
     * @param target The configuration whose dressing is searched.
     * @param id Can be null. If not specified, [configChoice] must be specified instead.
     * @param configChoice Can be null. If not specified, [id] must be specified instead.
     * @return null if the furniture has no dressing or no theme matches.
     * @throws IllegalArgumentException if neither [id], nor [configChoice] is specified.
     */
    @Throws(Exception::class)
    fun findTheme(
        target: Configuration,
        id: Long? = null,
        configChoice: String? = null,
    ): Theme? {
        // Only the case with both null is rejected.
        require(id != null || configChoice != null) { "Specify at least an id or a config choice to get a theme" }

        // No dressing id skips the search and falls through to null, as does a search with no row.
        target.furniture().dressingId()
            ?.let { dressingId ->
                themeQueries().search(
                        id,
                        configChoice,
                        dressingId,
                        ShadeSearch.ShadeSearchOutput.empty(),
                        false,
                        ShadeSearchQueries.ShadeSearchMode.CLASSIC,
                        target.requireCatalog().sorting().dressingThemes,
                    )
                    .use { row ->
                        if (row.moveToNext()) {
                            // First matching row only, filled at once through fillThemeDetails.
                            return readTheme(row, target, true, Theme.ThemeTempData())
                        }
                    }
            }
        return null
    }

    /**
     * Empties the ShadeConfig cache when Command calls this hook.
     */
    override fun onFinish() {
        shadeConfigCache.clear()
    }
}
