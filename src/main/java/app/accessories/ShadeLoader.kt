/*
 * Reads shades for a configuration from the database shade queries and fills in their related
 * data. Every lookup goes through databaseResultFor: findShade reads one row, countShades runs it
 * in FOR_COUNT mode, and listShades streams rows through a BatchedCursorList, turning each row
 * into a Shade with readShade and handing each batch to fillShadeDetails. When a FlowableEmitter
 * is passed, results and completion or error go to it, and the method returns an empty list or 0;
 * without one, results are returned and errors rethrown.
 */
package app.accessories

import app.cache.types.ShadeTypeCache
import app.flooring.ShadeType as ClassifierType
import app.configuration.creation.BatchedCursorList
import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.query.ShadeConfigQueries
import app.sorting.ShadeCategoryCache
import com.talrerel.quadenix.core.model.enums.FillMode
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.types.BaseServerType
import com.talrerel.quadenix.core.model.objects.server.types.ServerShadeType
import java.math.BigDecimal
import io.reactivex.rxjava3.core.FlowableEmitter

/**
 * Adds no fields; every cache, query and data helper is reached through the registry passed up to
 * Command.
 */
class ShadeLoader(instance: DataLayerRegistry) : Command(instance) {

    /** Read from [Row] and update [Shade.ShadeTempData] accordingly. */
    private fun readShade(
        row: Row, shadeSearch: Configuration, partInstance: PartInstance,
        surfaceToFill: BigDecimal?, shadeTempData: Shade.ShadeTempData,
    ): Shade {
        // Column positions 0 to 20 must follow the select order of the shade query. listShades
        // reuses one ShadeTempData for all rows, so each field set here, including those forced to
        // null, is overwritten on every call and keeps nothing from the previous row.
        shadeTempData.id = row.getLong(0)
        shadeTempData.name = row.getString(1)
        shadeTempData.price = row.getBigDecimalOrNull(2)
        shadeTempData.ecotax = null
        shadeTempData.catalog = instance
            .catalogData
            .requireCatalog(row.getInt(3).toLong())
        shadeTempData.reference = row.getString(4)
        shadeTempData.internalReference = row.getString(5)
        shadeTempData.relationship = partInstance
        shadeTempData.surface = row.getBigDecimalOrNull(6)
        shadeTempData.unit = row.getStringOrNull(7)
        shadeTempData.description = row.getString(8)
        shadeTempData.categoriesAsString = row.getStringOrNull(9)
        shadeTempData.position = row.getInt(10)
        shadeTempData.family = row.getStringOrNull(11)
        // ClassifierType is the flooring ShadeType imported under another name; a null column 12
        // is handed to fromValue as is.
        shadeTempData.typeFromClassifier = ClassifierType.fromValue(
            row.getStringOrNull(12)
        )
        shadeTempData.configChoice = row.getStringOrNull(13)
        shadeTempData.isBusinessItem = row.getBoolean(14)
        shadeTempData.referencePattern = row.getStringOrNull(15)
        shadeTempData.isVisibleInRecap = row.getBooleanOrTrue(16)
        shadeTempData.vat = null
        shadeTempData.ecomobilierCode = null
        shadeTempData.ecomobilier = null
        shadeTempData.costPrice = row.getBigDecimalOrNull(17)
        shadeTempData.subFamily = row.getStringOrNull(18)
        shadeTempData.externalName = row.getStringOrNull(19)
        shadeTempData.typeId = row.getLongOrNull(20)
        // The surface to fill and the configuration link are set on the built Shade rather than
        // through the temp data.
        val shade: Shade = Shade(shadeTempData)
        shade.setSurfaceToFill(surfaceToFill)
        shade.linkTo(shadeSearch)
        return shade
    }

    /**
     * Fills the shades in place in two phases chosen by fillMode: fillOther runs documents, types,
     * tags, categories, price configurations and option links in that order, then fillOptions
     * loads option candidates. A mode with neither flag changes nothing. payWithShadeConfig only
     * reaches the price configuration step, and listShades always passes false.
     */
    fun fillShadeDetails(
        shades: Collection<Shade>,
        fillMode: FillMode,
        payWithShadeConfig: Boolean,
    ) {
        if (fillMode.fillOther) {
            // STEP : Fill relevant data
            instance.documentData.attachDocuments(shades)

            // STEP : Type
            run {
                // Types already held in the cache are set right away; only the missing ids are
                // gathered for one repository query.
                val typeCache: ShadeTypeCache =
                    instance.getOrCreate(DataLayerRegistry.DataLayerType.SHADE_TYPES) as ShadeTypeCache

                // Group the shades by the ids of the types not cached yet, to load those types at once.
                val typeIdToShades:
                        MutableMap<Long, MutableList<Shade>> =
                    LinkedHashMap()
                // Example: shades A and B with type id 7 and C with cached type 3 give C its type
                // at once and leave the map as 7 to [A, B], so type 7 is read once for both. A
                // shade with a null type id gets no type here.
                for (shade in shades) {
                    shade.shadeTypeId().let { typeId ->
                        if (typeId != null) {
                            (typeCache
                                .cache
                                .get(typeId) as ServerShadeType?)
                                .let { type ->
                                    if (type == null) {
                                        typeIdToShades.getOrPut(typeId) { mutableListOf() }
                                            .add(shade)
                                    } else {
                                        shade.setType(type)
                                    }
                                }
                        }
                    }
                }
                // No query runs when every typed shade was served from the cache or no shade has a
                // type id.
                if (!typeIdToShades.isEmpty()) {
                    run {
                        var row: Row? = null
                        try {
                            // The finally block closes the row even if reading stops midway; row
                            // is still null only when findByIds itself throws.
                            row = typeCache.repository
                                .findByIds(typeIdToShades.keys)
                            while (row.moveToNext()) {
                                // typeCache.get builds the type from the row and !! throws on a
                                // null result; an id that maps to no shade is ignored by the ?. on
                                // the lookup.
                                val serverShadeType: BaseServerType<*> =
                                    typeCache.get(row)!!
                                typeIdToShades[serverShadeType.id]?.forEach { shade ->
                                    shade.setType(
                                        serverShadeType as ServerShadeType
                                    )
                                }
                            }
                        } finally {
                            if (row != null) {
                                row.close()
                            }
                        }
                    }
                }
            }

            // STEP : Tags / categories
            instance.tagData.attachTags(shades)
            (instance.getOrCreate(DataLayerRegistry.DataLayerType.SHADE_CATEGORIES) as ShadeCategoryCache)
                .fillCategories(shades)

            // STEP : Pre-compute data
            var cache: PriceConfigurationCache
            cache = instance.getOrCreate(DataLayerRegistry.DataLayerType.PRICE_CONFIGURATIONS)
                    as PriceConfigurationCache
            cache.attachPriceConfigurations(shades, payWithShadeConfig)

            // STEP : Option items and target
            instance.optionItemData.linkOptionItems(OptionLinkLoader.LinkType.SHADE, shades)
        }

        // STEP : options
        if (fillMode.fillOptions) {
            // Runs outside the fillOther block, so a mode with only fillOptions still loads option
            // candidates on shades that got no other details.
            instance.optionData.loadOptionCandidates(shades)
        }
    }

    /** Shade queries of the database. */
    fun shadeQueries(): ShadeConfigQueries =
        instance
            .database
            .getCache()
            .shades()

    /**
     * Gets a single shade.
     *
     * @param target The configuration to use as the shade search reference.
     * @param id Can be null. If not specified, [configChoice] or [reference] must be specified instead.
     * @param configChoice Can be null. If not specified, [id] or [reference] must be specified instead.
     * @param reference Can be null. If not specified, [id] or [configChoice] must be specified instead.
     * @throws IllegalArgumentException if neither [id], nor [configChoice], nor [reference] is specified.
     */
    fun findShade(
        target: Configuration,
        id: Long? = null,
        configChoice: String? = null,
        reference: String? = null,
        instance: PartInstance,
        surfaceToFill: BigDecimal?,
    ): Shade? {
        // Only the all-null case is rejected; when several identifiers are given, all of them are
        // passed to the query together.
        require(!(id == null && configChoice == null && reference == null)) {
            "Shade should be identified at least by id, reference or config choice !"
        }
        shadeQueries()
            .databaseResultFor(
                id,
                configChoice,
                reference,
                target,
                instance,
                ShadeSearch.ShadeSearchOutput.empty(),
                ShadeConfigQueries.ShadeConfigMode.CLASSIC,
                target.requireCatalog().sorting().shades,
            )
            .use(
                { row ->
                    run {
                        // Only the first row is read; use closes the cursor both on the early
                        // return and when no row matches, which falls through to null.
                        if (row.moveToNext()) {
                            // The shade is returned bare: fillShadeDetails is not called, so
                            // documents, type, tags and prices are left to the caller.
                            return readShade(
                                row,
                                target,
                                instance,
                                surfaceToFill,
                                Shade.ShadeTempData(),
                            )
                        }
                    }
                }
            )
        return null
    }

    /** Counts the shades matching [searchOutput], pushing the count to [observer] when there is one. */
    @Throws(Exception::class)
    fun countShades(
        configuration: Configuration,
        searchOutput: ShadeSearch.ShadeSearchOutput,
        part: PartInstance,
        observer: FlowableEmitter<in Long>?,
    ): Long {
        // Stays 0 when an observer is given, as the count then goes only to the emitter.
        var nbShades: Long = 0
        shadeQueries()
            .databaseResultFor(
                null,
                null,
                null,
                configuration,
                part,
                searchOutput,
                ShadeConfigQueries.ShadeConfigMode.FOR_COUNT,
                configuration.requireCatalog().sorting().shades,
            )
            .use(
                { row ->
                    try {
                        // Each row yields its column 0 as a Long; without an observer the first
                        // collected value is taken as the count, e.g. a single row holding 42
                        // returns 42.
                        val collector: BatchedCursorList<Long> =
                            BatchedCursorList.create(150)
                        collector.extractor = { input ->
                            input.getLong(0)
                        }
                        collector.setCursor(row)
                        if (observer != null) {
                            collector.observer = observer
                            collector.collect()
                        } else {
                            // An empty result leaves 0.
                            nbShades = collector.collect().firstOrNull()?.toLong() ?: 0
                        }
                        // Completion comes only after the cursor has been collected, and is not
                        // sent to a subscriber that already cancelled.
                        if (observer != null && !(observer as FlowableEmitter<*>).isCancelled()) {
                            observer.onComplete()
                        }
                    } catch (e: Exception) {
                        // With an emitter the failure goes to onError and the method returns its
                        // current value normally; without one it is rethrown from inside use, so
                        // the cursor is still closed.
                        if (observer != null) {
                            (observer as FlowableEmitter<*>).onError(e)
                        } else {
                            throw e
                        }
                    }
                }
            )
        return nbShades
    }

    /** Lists the shades matching [shadeSearchOutput] in batches, pushing them to [observer] when there is one. */
    @Throws(Exception::class)
    fun listShades(
        configuration: Configuration,
        shadeSearchOutput: ShadeSearch.ShadeSearchOutput,
        part: PartInstance,
        surfaceToFill: BigDecimal?,
        fillMode: FillMode,
        observer: FlowableEmitter<in Shade>?,
    ): List<Shade> {
        // Stays empty when an observer is given; the shades are then only delivered to the
        // emitter.
        var shades: MutableList<Shade> = ArrayList()
        shadeQueries()
            .databaseResultFor(
                null,
                null,
                null,
                configuration,
                part,
                shadeSearchOutput,
                ShadeConfigQueries.ShadeConfigMode.CLASSIC,
                configuration.requireCatalog().sorting().shades,
            )
            .use(
                { row ->
                    try {
                        // One temp data object serves every row of this listing, with readShade
                        // overwriting it per row.
                        val shadeTempData: Shade.ShadeTempData = Shade.ShadeTempData()
                        val collector: BatchedCursorList<Shade> =
                            BatchedCursorList.create(150)
                        collector.extractor = { input ->
                            readShade(
                                input,
                                configuration,
                                part,
                                surfaceToFill,
                                shadeTempData,
                            )
                        }
                        // Each collected batch is filled with the caller's fillMode and
                        // payWithShadeConfig false; shades from findShade get no such step.
                        collector.batchCallback = { shades -> fillShadeDetails(shades, fillMode, false) }
                        collector.setCursor(row)
                        if (observer != null) {
                            collector.observer = observer
                            collector.collect()
                        } else {
                            shades = collector.collect()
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
        return shades
    }

    /**
     * Plain blocking form: no surface to fill and no emitter, so the filled list is returned and
     * any failure is thrown to the caller.
     */
    @Throws(Exception::class)
    fun listShadesFor(
        target: Configuration,
        shadeSearchOutput: ShadeSearch.ShadeSearchOutput,
        instance: PartInstance,
        fillMode: FillMode,
    ): List<Shade> {
        return listShades(
            target, shadeSearchOutput, instance,
            null,
            fillMode,
            null,
        )
    }
}
