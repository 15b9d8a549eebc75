/*
 * Reads furniture rows from the local cache database into Furniture objects and then attaches
 * their related data in batches. Every query goes through queryCursor, which first refreshes
 * roomsDisplayable, and readFurniture reads that flag for each row, so the cursor must come from
 * queryCursor. The list lookups (findByIds, findByReferences) hand the cursor to a
 * BatchedCursorList created with 100, whose batch callback runs fillDetails. The category and
 * catalog searches return Flowables built on FurnitureSearchSubscriber and run on the io
 * scheduler. The shared state is roomsDisplayable and an LRU of FurnitureFields, which onFinish
 * empties.
 */
package app.accessories

import app.network.LruCache
import app.configuration.creation.BatchedCursorList
import app.data.row.Command
import app.data.row.DataLayerRegistry as CommandManager
import app.data.row.Row as Cursor
import app.flooring.ProductType
import app.cache.types.ProductTypeCache as ProductTypeData
import util.AppUtils
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.FillMode
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.fields.FieldableType
import com.talrerel.quadenix.core.model.enums.furniture.CollisionStatus
import com.talrerel.quadenix.core.model.enums.furniture.DimensionsMode
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.FurnitureDynamicField
import com.talrerel.quadenix.core.model.objects.server.ProductSheetField
import com.talrerel.quadenix.core.model.objects.server.Video
import com.talrerel.quadenix.core.model.objects.server.types.BaseServerType
import com.talrerel.quadenix.core.model.objects.server.types.ServerProductType
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * DataSource for [Furniture].
 */
class FurnitureDataSource(instance: CommandManager) : Command(instance) {
    /**
     * When the command finishes, the FurnitureFields cache (capacity 50) is emptied, so its
     * entries never outlive the command.
     */
    override fun onFinish() = furnitureFieldsCache.clear()

    /**
     * Copies fixed column positions of the cursor row into the reused temp holder and builds a new
     * Furniture from it, so the column order must match the searchFurnitures query; positions 9
     * and 60 are never read here. The parents map is keyed by category id: a row whose column 89
     * is not a key gets a null parent, which is always the case when a caller passes emptyMap().
     */
    fun readFurniture(
        temps: Furniture.FurnitureTempData,
        c: Cursor,
        parents: Map<Long, Category>
    ): Furniture {
        with(temps) {
            id = c.getLong(0)
            // When the configuration hides references, column 1 is not read at all and the
            // reference is blanked.
            reference = if (ModelConfiguration.areFurnitureReferencesHidden) {
                ""
            } else {
                c.getString(1)
            }
            internalReference = c.getString(2)
            name = c.getString(3)
            shortDescription = c.getStringOrNull(4)
            description = c.getStringOrNull(5)

            // The link is read first and then dropped when datasheet web links are disabled, so a
            // stored link never reaches the object in that mode.
            url = c.getStringOrNull(6)
            if (!ModelConfiguration.areDatasheetWebLinksEnabled) {
                url = null
            }

            commentsNumber = c.getInt(7)
            popularity = c.getFloat(8)

            dressingId = c.getLongOrNull(10)
            defaultThemeId = c.getLongOrNull(11)
            assemblyId = c.getLongOrNull(12)
            collectionId = c.getLongOrNull(13)

            price = c.getBigDecimal(14)
            ecotax = c.getBigDecimal(15)

            symbols = c.getStringOrNull(16)
            x = c.getBigDecimal(17)
            y = c.getBigDecimal(18)
            z = c.getBigDecimal(19)
            xOverall = c.getBigDecimal(20)
            yOverall = c.getBigDecimal(21)
            zOverall = c.getBigDecimal(22)
            leftExcess = c.getBigDecimal(23)
            frontExcess = c.getBigDecimal(24)
            upExcess = c.getBigDecimal(25)

            diameter = c.getBigDecimal(26)
            volume = c.getBigDecimal(27)
            weight = c.getBigDecimal(28)
            maxLoad = c.getBigDecimal(29)

            size = c.getStringOrNull(30)
            materials = c.getStringOrNull(31)
            color = c.getStringOrNull(32)

            providerName = c.getStringOrNull(33)
            family = c.getStringOrNull(34)
            subfamily = c.getStringOrNull(35)
            // A parcel count of 0 is stored as null
            parcelCount = (c.values[36] as Int?)?.takeIf { it != 0 }

            parametricTempData.apply {
                depthDefault = c.getBigDecimal(37)
                depthMax = c.getBigDecimal(38)
                depthMin = c.getBigDecimal(39)

                heightDefault = c.getBigDecimal(40)
                heightMax = c.getBigDecimal(41)
                heightMin = c.getBigDecimal(42)

                widtDefault = c.getBigDecimal(43)
                widthMax = c.getBigDecimal(44)
                widthMin = c.getBigDecimal(45)

                doorMaximumSize = c.getBigDecimal(46)
                doorMinimumSize = c.getBigDecimal(47)
            }

            volumeCheckerTempData.apply {
                workspaceX = c.getBigDecimal(48)
                workspaceY = c.getBigDecimal(49)
                workspaceZ = c.getBigDecimal(50)
                workspaceOffsetX = c.getBigDecimal(51)
                workspaceOffsetY = c.getBigDecimal(52)
                workspaceOffsetZ = c.getBigDecimal(53)
            }

            position = c.getInt(54)
            // The collision status and, below, the product type and dimensions mode are turned
            // from stored strings into enums by their fromValue functions.
            collisionStatus = CollisionStatus.fromValue(c.getString(55))

            defaultShadeCategoryId = c.getLongOrNull(56)
            // Column 57 holds a catalog id that is resolved through catalogData, so the catalog
            // has to be known to that layer.
            catalog = instance.catalogData.requireCatalog(c.getLong(57))

            overrideLocationRenaming = c.getBoolean(58)
            overrideZoneRenaming = c.getBoolean(59)

            typeFromClassifier = ProductType.fromValue(c.getStringOrNull(61))

            displayThemes = c.getBoolean(62)
            isModular = c.getBoolean(63)
            defaultConfigId = c.getStringOrNull(64)
            themeConfigTarget = c.getStringOrNull(65)

            isBuyable = c.getBoolean(66)
            isForcingPOIUsage = c.getBoolean(67)
            // Keeps the value read from the database apart from isForcingPOIUsage, so the database
            // value is still there if the flag is later changed on the object.
            isForcingPOIUsageServerValue = isForcingPOIUsage

            vat = c.getBigDecimal(68)
            ecomobilierCode = c.getStringOrNull(69)
            ecomobilier = c.getBigDecimal(70)
            costPrice = c.getBigDecimal(71)

            startingPrice = c.getBigDecimal(72)
            startingEcotax = c.getBigDecimal(73)
            startingEcomobilier = c.getBigDecimal(74)
            startingPromoPrice = c.getBigDecimal(75)

            highlightStartDate = c.getLongOrNull(76)
            highlightEndDate = c.getLongOrNull(77)

            referencePattern = c.getStringOrNull(78)
            dimensionsMode = DimensionsMode.fromValue(c.getStringOrNull(79))
            technicalDescription = c.getStringOrNull(80)
            commercialDescription = c.getStringOrNull(81)
            productAdvantages = c.getStringOrNull(82)
            externalName = c.getStringOrNull(83)
            typeId = c.getLongOrNull(84)
            structureId = c.getLongOrNull(85)
            isRoom = c.getBoolean(86)
            predefinedProjectId = c.getLongOrNull(87)

            // Both conditions must hold: a row flagged true still gives false when prices are
            // disabled in the configuration.
            displayPrice = c.getBoolean(88) && ModelConfiguration.arePricesEnabled
            parent = parents[c.getLong(89)]

            // A row is displayable only if it has a structure or a predefined project and is
            // either not a room or rooms are displayable. For example, structureId null,
            // predefinedProjectId 5, isRoom true and roomsDisplayable false gives false.
            isDisplayable = (structureId != null || predefinedProjectId != null) &&
                (!isRoom || roomsDisplayable)
        }

        // The sorting is applied with the same parents map the row was read with.
        return Furniture(temps).apply {
            applyParentSorting(this, parents)
        }
    }

    class ThemeEntry(
        val id: Long,
        val name: String,
        val dressingId: Long,
        val catalogId: Long
    )

    /**
     * Three independent lists: furniture entries with no structure, furniture entries with no
     * default theme, and theme entries with no colours.
     */
    class FurnitureGroups {
        val withoutStructure = ArrayList<FurnitureEntry>()
        val withoutDefaultTheme = ArrayList<FurnitureEntry>()
        val themesWithoutColors = ArrayList<ThemeEntry>()
    }

    /**
     * Enriches an already read batch of furniture in place. fillOther runs, in order: variants,
     * videos and their documents, furniture documents, product types, tags, collections, option
     * items, dynamic fields with their product sheet fields, and target overrides. Most of these
     * steps run one query per batch, keyed by the furniture ids. fillOptions separately loads
     * option candidates.
     */
    fun fillDetails(furnitures: Collection<Furniture>, fillMode: FillMode) {
        if (fillMode.fillOther) {
            (instance.getOrCreate(CommandManager.DataLayerType.FURNITURE_VARIANT_LINKS) as FurnitureVariantMapper).let { loader ->
                // Map furniture ID to furniture
                val furnituresById = LinkedHashMap<Long, MutableList<Furniture>>()
                // furnituresById keeps every furniture object for an id, while furnitureByID keeps
                // only the last one. With two objects of id 7, the list holds both and
                // furnitureByID[7] is the second.
                val furnitureByID = LinkedHashMap<Long, Furniture>()

                furnitures.forEach { item ->
                    furnituresById.getOrPut(item.id()) { ArrayList() }.add(item)
                    furnitureByID[item.id()] = item
                }
                // Query
                loader.instance.database
                    .getCache()
                    .furnitureVariantLinks()
                    .findLookup(furnituresById.keys)
                    .use { cursor ->
                        while (cursor.moveToNext()) {
                            // Each row yields a pair of furniture id and variant. The variant is
                            // added to every object with that id, and an id outside the map is
                            // skipped.
                            val pair = loader.readFurnitureVariant(cursor, furnitureByID)
                            furnituresById[pair.first]?.forEach { it.addVariant(pair.second) }
                        }
                    }
            }

            (instance.getOrCreate(CommandManager.DataLayerType.FURNITURE_VIDEO_LINKS) as VideoMapper).let { loader ->
                // Map furniture ID to furniture
                val videosById = furnitures.groupBy { it.id() }

                // Query
                loader.instance.database
                    .getCache()
                    .furnitureVideoLinks()
                    .findOther(videosById.keys)
                    .use { cursor ->
                        val videos = ArrayList<Video>()
                        // One temp holder is reused for all video rows; each row still yields its
                        // own Video.
                        val temp = Video.VideoTempData()
                        while (cursor.moveToNext()) {
                            val pair = loader.readVideo(cursor, temp)
                            val video = pair.second
                            videos.add(video)
                            videosById[pair.first]?.forEach { furniture ->
                                furniture.videos.add(video)
                            }
                        }
                        // Documents are attached to all videos of the batch in a single call, once
                        // the cursor has been fully read.
                        loader.instance.documentData.attachDocuments(videos)
                    }
            }

            instance.documentData.attachDocuments(furnitures)
            (instance.getOrCreate(CommandManager.DataLayerType.PRODUCT_TYPES) as ProductTypeData).let { loader ->
                val ids = LinkedHashMap<Long, MutableList<Furniture>>()
                for (furniture in furnitures) {
                    // Furniture without a product type id is skipped and keeps no type.
                    val id = furniture.productTypeId() ?: continue
                    // Cache hits are set at once; misses are grouped by id for one findByIds
                    // query. With ids 3 (cached) and 4 used twice (not cached), only {4} is
                    // queried and both id-4 objects get the result.
                    val cached: BaseServerType<*>? = loader.cache.get(id)
                    if (cached == null) {
                        ids.getOrPut(id) { ArrayList() }.add(furniture)
                        continue
                    }
                    furniture.setType(cached as ServerProductType)
                }
                if (ids.isNotEmpty()) {
                    loader.repository.findByIds(ids.keys).use { cursor ->
                        while (cursor.moveToNext()) {
                            val type: BaseServerType<*> = loader.get(cursor)!!
                            ids[type.id]?.forEach {
                                it.setType(type as ServerProductType)
                            }
                        }
                    }
                }
            }
            instance.tagData.attachTags(furnitures)
            instance.collectionData.attachCollections(furnitures)
            instance.optionItemData.linkOptionItems(OptionLinkLoader.LinkType.FURNITURE, furnitures)

            (instance.getOrCreate(CommandManager.DataLayerType.DYNAMIC_FIELD_LINKS) as FurnitureDynamicFieldLoader).run {
                // An empty batch skips the whole dynamic field step, including the product sheet
                // lookup.
                if (furnitures.isNotEmpty()) {
                    val fieldRelations = furnitures
                        .groupBy { it.id() }

                    val items = arrayListOf<FurnitureDynamicField>()

                    instance.database.getCache().dynamicFieldLinks().findFields(
                        fieldRelations.keys,
                        FieldableType.FURNITURE
                    ).use { cursor ->
                        val temp = FurnitureDynamicField.FurnitureDynamicFieldTempData()
                        while (cursor.moveToNext()) {
                            val field = toFurnitureDynamicField(cursor, temp)
                            // The grouping keys are the same ids the query was restricted to, so
                            // each field is added to every furniture object that shares its id.
                            fieldRelations[field.furnitureId()]!!.forEach { furniture ->
                                furniture.dynamicFields().add(field)
                            }
                            items.add(field)
                        }
                    }

                    (instance.getOrCreate(CommandManager.DataLayerType.PRODUCT_SHEET_FIELDS) as ProductSheetFieldLoader).let { loader ->
                        if (items.isNotEmpty()) {
                            // Product sheet fields found in the cache go straight into map. Misses
                            // are collected once per id and loaded by loadFields into that same
                            // map, and only then is every field linked.
                            val toBeFetched = mutableSetOf<Long>()
                            val map = mutableMapOf<Long, ProductSheetField>()

                            items.forEach {
                                val fromCache = loader.cache.get(it.dynamicFieldId())
                                if (fromCache != null) {
                                    map[it.dynamicFieldId()] = fromCache
                                } else {
                                    toBeFetched += it.dynamicFieldId()
                                }
                            }

                            if (toBeFetched.isNotEmpty()) {
                                loader.loadFields(map, null, toBeFetched)
                            }

                            items.forEach {
                                // A field whose product sheet field was found neither in the cache
                                // nor by loadFields is linked to null.
                                it.setLinkedItem(map[it.dynamicFieldId()])
                            }
                        }
                    }
                }
            }

            (instance.getOrCreate(CommandManager.DataLayerType.TARGET_OVERRIDES) as TargetOverrideLoader).attachOverrides(
                true,
                furnitures
                    .groupBy { it.id() }
            )
        }

        // Option candidates load independently of fillOther, so a mode may ask for options alone.
        if (fillMode.fillOptions) {
            instance.optionData.loadOptionCandidates(furnitures)
        }
    }

    /** Finds furniture by [ids]. */
    fun findByIds(ids: List<Long>?, emitter: FlowableEmitter<Furniture>?): List<Furniture> =
        queryCursor(
            ids = ids,
            included = RoomInclusion.INCLUDE_ROOMS,
            order = SortingOrder.NAME_ASC
        ).use {
            // The temp holder is shared by all rows of this cursor. Each row is turned into a new
            // Furniture, and each batch is filled with FillMode.ALL before the list is collected.
            val temp = Furniture.FurnitureTempData()
            BatchedCursorList.create<Furniture>(100).apply {
                cursor = it
                batchCallback = { furnitures -> fillDetails(furnitures, FillMode.ALL) }
                extractor = { input -> readFurniture(temp, input, emptyMap()) }
                observer = emitter
            }.collect()
        }

    /** See [findByIds] */
    fun observeByIds(ids: List<Long>): Flowable<Furniture> =
        Flowable.create<Furniture>({ emitter ->
            findByIds(ids, emitter)
            // Completion is signalled only after findByIds has read the whole cursor. Items are
            // buffered, and the work runs on the io scheduler.
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())

    fun findByReferences(
        references: List<String>,
        emitter: FlowableEmitter<Furniture>? = null
    ): List<Furniture> =
        queryCursor(
            references = references,
            included = RoomInclusion.INCLUDE_ROOMS,
            order = SortingOrder.NAME_ASC
        ).use {
            val temp = Furniture.FurnitureTempData()
            BatchedCursorList.create<Furniture>(100).apply {
                cursor = it
                batchCallback = { furnitures -> fillDetails(furnitures, FillMode.ALL) }
                extractor = { input -> readFurniture(temp, input, emptyMap()) }
                // Unlike findByIds, which assigns even a null emitter, the observer is left
                // untouched when no emitter is given.
                if (emitter != null) {
                    observer = emitter
                }
            }.collect()
        }

    fun observeByCategory(
        category: Category,
        information: ParametricInformation?,
        displayableRule: DisplayableFilter,
        roomRule: RoomInclusion
    ): Flowable<Furniture> =
        observeByCategories(
            listOf(category),
            null,
            information,
            displayableRule,
            roomRule
        )

    /**
     * Searches for furniture within categories.
     */
    fun observeByCategories(
        categories: Collection<Category>,
        search: FurnitureSearch?,
        information: ParametricInformation?,
        displayableRule: DisplayableFilter,
        roomRule: RoomInclusion
    ): Flowable<Furniture> =
        if (categories.isEmpty()) {
            // No categories means no query at all. Otherwise the sort order comes from the catalog
            // of the first category the iterator yields.
            Flowable.empty()
        } else queryObservable(
            categories = categories,
            search = search,
            information = information,
            included = roomRule,
            filter = displayableRule,
            order = categories.iterator().next().catalog().sorting().furnitures
        )

    /**
     * Searches for furniture within the catalog.
     */
    fun observeByCatalog(
        catalog: Catalog,
        structureId: Long,
        information: ParametricInformation?,
        search: FurnitureSearch?,
        displayableRule: DisplayableFilter,
        roomRule: RoomInclusion
    ): Flowable<Furniture> = queryObservable(
        structureId = structureId,
        search = search,
        information = information,
        included = roomRule,
        filter = displayableRule,
        order = catalog.sorting().furnitures
    )

    /** Fetches the item [by] positions after [furniture] in its list, wrapping around. */
    fun observeNeighbour(furniture: Furniture, by: Int): Maybe<Furniture> =
        Maybe.fromCallable { furniture.familyCategory().parentCategories().asReversed() }
            .map { categories ->
                observeByCategories(
                    categories,
                    null,
                    null,
                    DisplayableFilter.ONLY_DISPLAYABLE,
                    RoomInclusion.INCLUDE_ROOMS
                ).toList().blockingGet()
            }
            .toSingle()
            .flatMapMaybe { list ->
                if (list.isEmpty()) {
                    Maybe.empty<Furniture>()
                } else {
                    // The index wraps with floorMod. With a list of size 5, index 4 and by 1 gives
                    // 0, and index 0 and by -1 gives 4. A furniture missing from the list has
                    // index -1, so by 1 gives item 0.
                    Maybe.just(list[Math.floorMod(list.indexOf(furniture) + by, list.size)])
                }
            }

    fun findById(id: Long): Furniture? {
        // Read in its category (the first it is linked to), which the configurator's next and
        // previous products go through.
        val category = (instance.getOrCreate(CommandManager.DataLayerType.CATEGORIES) as CategoryCache).findCategoryByKey(id)
        // Only the first row is read, and fillDetails is not run. The parents map holds at most
        // the one category found, so the parent is set when the category exists.
        return queryCursor(
            ids = listOf(id),
            categoryIds = category?.let { listOf(it.id()) },
            included = RoomInclusion.INCLUDE_ROOMS,
            order = SortingOrder.NAME_ASC
        ).use {
            if (it.moveToNext()) readFurniture(Furniture.FurnitureTempData(), it, listOfNotNull(category).associateBy { c -> c.id() }) else null
        }
    }

    /** Returns the only furniture of the category [id], or null if it has none or several. */
    fun findSingleById(id: Long): Furniture? {
        val result = queryCursor(
            categoryIds = listOf(id),
            included = RoomInclusion.INCLUDE_ROOMS,
            order = SortingOrder.NAME_ASC
        ).use {
            var furniture: Furniture? = null
            // Zero rows returns null. One row is read, and fillDetails runs when the cursor ends.
            // A second row sets the result back to null and stops, so only a single match is
            // returned.
            while (true) {
                if (!it.moveToNext()) {
                    if (furniture != null) {
                        fillDetails(listOf(furniture), FillMode.ALL)
                    }
                    break
                }
                if (furniture != null) {
                    furniture = null
                    break
                }
                furniture = readFurniture(Furniture.FurnitureTempData(), it, emptyMap())
            }
            furniture
        }
        return result
    }

    fun queryCursor(
        catalog: Long? = null,
        ids: List<Long>? = null,
        references: List<String>? = null,
        categoryIds: Iterable<Long>? = null,
        structureId: Long? = null,
        search: FurnitureSearch? = null,
        information: ParametricInformation? = null,
        included: RoomInclusion,
        order: SortingOrder
    ): Cursor {
        // Refreshed before each query because readFurniture uses it while reading the cursor
        // returned here.
        roomsDisplayable = (instance.getOrCreate(CommandManager.DataLayerType.VERSION) as VersionLoader).isMultimeubleEnabled()
        return instance.database.getCache().furnitures().searchFurnitures(
            catalog,
            ids,
            references,
            categoryIds,
            structureId,
            search,
            information,
            included,
            order
        )
    }

    /**
     * The subscriber does the reading and filtering. It is cast to FlowableOnSubscribe, buffered,
     * and subscribed on the io scheduler.
     */
    fun queryObservable(
        ids: List<Long>? = null,
        references: List<String>? = null,
        categories: Iterable<Category>? = null,
        structureId: Long? = null,
        search: FurnitureSearch? = null,
        information: ParametricInformation? = null,
        included: RoomInclusion,
        filter: DisplayableFilter,
        order: SortingOrder
    ): Flowable<Furniture> = Flowable.create(
        FurnitureSearchSubscriber(
            categories,
            this,
            ids,
            references,
            structureId,
            search,
            information,
            included,
            order,
            filter
        ) as FlowableOnSubscribe<Furniture>, BackpressureStrategy.BUFFER
    ).subscribeOn(Schedulers.io())

    /**
     * Shared by every query of this instance, it holds the value set by the most recent
     * queryCursor call.
     */
    var roomsDisplayable = false

    class FurnitureEntry(
        val id: Long,
        val name: String,
        val reference: String,
        val catalogId: Long
    )

    /**
     * Passed through to searchFurnitures to keep or drop rooms in the results.
     */
    enum class RoomInclusion {
        EXCLUDE_ROOMS,
        INCLUDE_ROOMS
    }

    /**
     * Handed to FurnitureSearchSubscriber to choose between all results and only the displayable
     * ones.
     */
    enum class DisplayableFilter {
        ALL,
        ONLY_DISPLAYABLE
    }

    private val dataLayer get() = instance.database
    /**
     * Holds up to 50 FurnitureFields entries keyed by Long and is cleared in onFinish.
     */
    internal val furnitureFieldsCache = LruCache<Long, FurnitureFields>(50)
}
