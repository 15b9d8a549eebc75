/*
 * Reads accessories for a configuration from the accessory query cache and fills them with related
 * data. findAccessories streams a query result through a batched cursor list: PartAccessoryMapper
 * turns each row into an Accessory via readAccessory, and AccessoryFiller hands each batch to
 * fillAccessories. findAccessory reads only the first row of a narrower query and runs no fill
 * step. readAccessory maps fixed column positions 0 to 53, so the query layout and the reader must
 * stay in step. fillAccessories runs the steps chosen by the FillMode flags, and
 * fillConstructionData marks accessories ready at its end.
 */
package app.accessories

import app.cache.types.ProductTypeCache
import app.configuration.creation.BatchedCursorList
import app.configuration.creation.TargetLoader
import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.DataLayerRegistry.DataLayerType
import app.data.row.Row
import app.flooring.ProductType
import app.query.PartQueries
import app.sorting.AccessoryCategoryCache
import com.talrerel.quadenix.core.model.enums.FillMode
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyMaleLocation
import com.talrerel.quadenix.core.model.objects.server.AssemblyTags
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.types.BaseServerType
import com.talrerel.quadenix.core.model.objects.server.types.ServerProductType

class AccessoryLoader(databaseRegistry: DataLayerRegistry) : Command(databaseRegistry) {

    fun findAccessories(
        target: Configuration,
        location: PartInstance.PartLocation,
        compatibility: PartInstance.PartCompatibility,
        fillMode: FillMode
    ): List<Accessory> {
        // Filled from the collected batch. A failed extraction is passed on to the caller.
        var accessories: List<Accessory> = ArrayList()
        // Captured once, so the whole search uses one repository even though the getter re-reads
        // the registry's cache on each access.
        val accessoryRepository = this.accessoryRepository
        // The result order follows the catalog's accessory sorting.
        val accessorySort = target.requireCatalog().sorting().accessories
        // use closes the query result once collection ends, including when the rethrown exception
        // leaves the block.
        accessoryRepository.databaseResultFor(
            configuration = target,
            partLocation = location,
            compatibility = compatibility,
            order = accessorySort
        ).use { accessoriesSearch ->
            try {
                // One temp data object serves every row. readAccessory overwrites its fields
                // before each Accessory is built from it.
                val relationshipTempData = Accessory.AccessoryTempData()
                val catalog = target.requireCatalog()
                // The value 150 is passed as the batch size argument when the list is created.
                val batch = BatchedCursorList.create<Accessory>(150)
                // Every batch handed back is filled with this call's catalog and fill mode before
                // collection goes on.
                batch.batchCallback = AccessoryFiller(this, catalog, fillMode)
                batch.setCursor(accessoriesSearch)
                batch.extractor = PartAccessoryMapper(
                    owner = this,
                    configuration = target,
                    location = location,
                    data = relationshipTempData
                )
                // Only a successful collect replaces the empty list. A failure leaves the block by
                // the rethrow, so an empty result never stands for an error.
                accessories = batch.collect()
            } catch (e: Exception) {
                // A failed extraction is passed on to the caller
                throw e
            }
        }
        return accessories
    }

    fun findAccessory(
        target: Configuration,
        id: Long? = null,
        reference: String? = null,
        configChoice: String? = null,
        relationshipId: Long? = null,
        partLocation: PartInstance.PartLocation,
        partCompatibility: PartInstance.PartCompatibility
    ): Accessory? {
        // relationshipId alone is not enough. For example, a call with only relationshipId = 5
        // throws IllegalArgumentException before any query runs.
        require(id != null || reference != null || configChoice != null) {
            "Accessory should be identified at least by id, reference or config choice !"
        }
        val repository = accessoryRepository
        val cSort = target.requireCatalog().sorting().accessories
        // The identifiers are passed by position and only order is named, so the argument order
        // must match the repository method.
        repository.databaseResultFor(
            id,
            reference,
            configChoice,
            target,
            partLocation,
            partCompatibility,
            order = cSort
        ).use { cursor ->
            if (cursor.moveToNext()) {
                // Each call gets a fresh temp data object, unlike the shared one in
                // findAccessories.
                val data = Accessory.AccessoryTempData()
                // The accessory is returned as read, with the given relationship id. No documents,
                // tags, types or construction data are attached here.
                return readAccessory(
                    cursor,
                    target,
                    relationshipId,
                    partLocation.level,
                    partLocation.firstTargetAsAnchor().suffix(),
                    data
                )
            } else {
                return null
            }
        }
    }

    fun readAccessory(
        row: Row,
        configuration: Configuration,
        relationshipId: Long?,
        level: Long,
        suffix: String,
        data: Accessory.AccessoryTempData
    ): Accessory {
        // Columns 0 to 50 map one to one onto temp data fields, so adding a column to the query
        // means shifting every later index here.
        data.id = row.getLong(0)
        data.name = row.getString(1)
        data.description = row.getString(2)
        data.categoriesAsString = row.getStringOrNull(3)

        data.price = row.getBigDecimal(4)
        data.ecotax = row.getBigDecimalOrZero(5)
        // The catalog id in column 6 is resolved through the registry's catalog data rather than
        // taken from the configuration.
        data.catalog = instance.catalogData.requireCatalog(row.getLong(6))
        data.reference = row.getString(7)
        data.internalReference = row.getString(8)
        data.surface = row.getBigDecimal(9)
        data.shadeOpacityStyle = ShadeOpacityStyle.fromValue(row.getString(10))
        data.shadeRotationStyle = ShadeRotationStyle.fromValue(row.getString(11))
        data.hasIncrementalAnchorId = row.getBoolean(12)

        data.x = row.getBigDecimal(13)
        data.y = row.getBigDecimal(14)
        data.z = row.getBigDecimal(15)
        data.volumeCheckerTempData.sizeX = row.getBigDecimal(16)
        data.volumeCheckerTempData.sizeY = row.getBigDecimal(17)
        data.volumeCheckerTempData.sizeZ = row.getBigDecimal(18)
        data.volumeCheckerTempData.offsetX = row.getBigDecimal(19)
        data.volumeCheckerTempData.offsetY = row.getBigDecimal(20)
        data.volumeCheckerTempData.offsetZ = row.getBigDecimal(21)

        data.position = row.getInt(22)

        data.family = row.getStringOrNull(23)
        data.typeFromClassifier = ProductType.fromValue(row.getStringOrNull(24))
        data.isModular = row.getBoolean(25)
        data.configChoice = row.getStringOrNull(26)
        data.isEmpty = row.getBoolean(27)
        data.isBusinessItem = row.getBoolean(28)
        data.mirroredName = row.getStringOrNull(29)
        data.mirroredReference = row.getStringOrNull(30)
        data.referencePattern = row.getStringOrNull(31)
        // These two flags use the OrTrue reader, unlike the other boolean columns.
        data.isVisibleInRecap = row.getBooleanOrTrue(32)
        data.isIncludedInDimensions = row.getBooleanOrTrue(33)
        data.extendClickableArea = row.getBoolean(34)

        data.vat = row.getBigDecimal(35)
        data.ecomobilierCode = row.getStringOrNull(36)
        data.ecomobilier = row.getBigDecimal(37)
        data.costPrice = row.getBigDecimal(38)
        data.startingPrice = row.getBigDecimal(39)
        data.startingEcotax = row.getBigDecimal(40)
        data.startingEcomobilier = row.getBigDecimal(41)
        data.startingPromoPrice = row.getBigDecimal(42)
        data.isSelectable = row.getBoolean(43)
        data.subFamily = row.getStringOrNull(44)
        data.technicalDescription = row.getStringOrNull(45)
        data.commercialDescription = row.getStringOrNull(46)
        data.productAdvantages = row.getStringOrNull(47)
        data.weight = row.getBigDecimal(48)
        data.externalName = row.getStringOrNull(49)
        data.typeId = row.getLongOrNull(50)

        // Columns 51 to 53 do not fill fields directly. They build the part location from the
        // caller's level, the always-visible value and the targets parsed from column 53 with the
        // anchor suffix.
        val alwaysVisible = row.getLong(51)
        val fileableId = row.getLong(52)
        val targetsFromString =
            PartInstance.PartTarget.fromAsList(row.getStringOrNull(53), suffix)
        val location = PartInstance.PartLocation(
            level,
            alwaysVisible,
            targetsFromString
        )
        val relationship = PartInstance.from(
            relationshipId,
            location,
            PartInstance.PartCompatibility(configuration.furniture().assemblyId()!!, fileableId)
        )
        data.relationship = relationship
        val accessory = Accessory(data)
        // The accessory is linked to the configuration before the caller sees it.
        accessory.linkTo(configuration)
        return accessory
    }

    /**
     * Steps run in a fixed order. When fillOther is set, documents, tags, types, categories,
     * option links and overrides come first. Construction data follows, then the targets'
     * documents, then options.
     */
    fun fillAccessories(
        accessories: Collection<Accessory>,
        associatedCatalog: Catalog,
        fillMode: FillMode
    ) {
        if (fillMode.fillOther) {
            instance.documentData.attachDocuments(accessories)
            instance.tagData.attachTags(accessories)
            // Type
            val productTypes =
                instance.getOrCreate(DataLayerType.PRODUCT_TYPES) as ProductTypeCache
            // Groups accessories whose type is not cached yet by type id, so a single query
            // fetches every missing type. Several accessories can share one id.
            val missingProductTypes = LinkedHashMap<Long, MutableList<Accessory>>()
            for (accessory in accessories) {
                // Accessories without a product type id are skipped and stay untyped.
                val productTypeId = accessory.productTypeId() ?: continue
                val type = productTypes.cache.get(productTypeId) as BaseServerType<*>?
                if (type == null) {
                    // For example, accessories A and B with uncached type 9 give the map entry 9
                    // -> [A, B].
                    missingProductTypes.getOrPut(productTypeId) { ArrayList() }.add(accessory)
                    continue
                }
                accessory.setType(type as ServerProductType)
            }
            if (missingProductTypes.isNotEmpty()) {
                // One lookup covers all missing ids, and its result is closed after the loop.
                productTypes.repository.findByIds(missingProductTypes.keys)
                    .use { cursor ->
                        while (cursor.moveToNext()) {
                            // Every returned row must yield a type, because the !! throws
                            // otherwise.
                            val type = productTypes.get(cursor)!!
                            // Each accessory waiting on this type id receives it. Ids the query
                            // does not return leave their accessories untyped.
                            missingProductTypes[type.id]?.forEach {
                                it.setType(type as ServerProductType)
                            }
                        }
                    }
            }
            // Categories
            val categories =
                instance.getOrCreate(DataLayerType.ACCESSORY_CATEGORIES) as AccessoryCategoryCache
            // Categories are filled only after types, matching the order of steps in the doc
            // comment.
            categories.fillCategories(accessories)

            // Options
            instance.optionItemData.linkOptionItems(
                OptionLinkLoader.LinkType.ACCESSORY,
                accessories
            )
            (instance.getOrCreate(DataLayerType.TARGET_OVERRIDES) as TargetOverrideLoader).attachOverrides(
                isFurniture = false,
                accessories.groupBy { it.id() }
            )
        }
        // With fillOther off, construction data can still be loaded on its own.
        if (fillMode.fillConstructionData) {
            fillConstructionData(accessories, associatedCatalog)
        }
        if (fillMode.fillOther) {
            // Kept after the construction step, so the targets get their documents only once
            // construction data has filled them.
            TargetLoader.attachTargetDocuments(instance, accessories)
        }
        // Option candidates load last and depend only on fillOptions.
        if (fillMode.fillOptions) {
            instance.optionData.loadOptionCandidates(accessories)
        }
    }

    /**
     * Applies shades, then assembly locations, through their target loaders. It then attaches male
     * locations to accessories not yet marked ready, and finally marks every accessory ready.
     */
    fun fillConstructionData(
        accessories: Collection<Accessory>,
        associatedCatalog: Catalog
    ) {
        instance.zoneData.applyShades(accessories, associatedCatalog)
        instance.assemblyLocationData.applyAccessories(accessories, associatedCatalog)

        // Attach males to accessories requiring it
        val accessoriesRequiringMales =
            accessories.mapNotNull { accessory ->
                if (accessory.isConstructionDataReady) return@mapNotNull null
                val fileableKey = accessory.fileableInfo.second
                // The key is the second value of fileableInfo. For example, A and B with key 7 and
                // C with key 9 give {7: [A, B], 9: [C]}.
                fileableKey to accessory
            }.groupBy { it.first }.mapValues { it.value.map { it.second } }
        if (accessoriesRequiringMales.isNotEmpty()) {
            // One query fetches anchor locations for all keys. In each row, column 0 is the
            // location id, column 1 the tags string and column 2 the fileable key.
            instance.assemblyLocationData.instance.database.getCache().assemblyLocations()
                .findAccessoryAnchorLocations(accessoriesRequiringMales.keys)
                .use { onMalesFetched ->
                    while (onMalesFetched.moveToNext()) {
                        // Rows whose key is not in the map are skipped.
                        accessoriesRequiringMales[onMalesFetched.getLong(2)]
                            ?.let { requiringMales ->
                                val maleLocation = AssemblyMaleLocation(
                                    onMalesFetched.getLong(0),
                                    AssemblyTags.tagsFromString(
                                        onMalesFetched.getString(1)
                                    )
                                )
                                // A single AssemblyMaleLocation instance is added to each
                                // accessory sharing the key.
                                requiringMales.forEach { accessory ->
                                    accessory.getMaleLocations().add(maleLocation)
                                }
                            }
                    }
                }
        }
        // All accessories are marked ready, including ones that needed no males, which is what
        // lets later calls skip them.
        accessories.forEach { accessory -> accessory.setConstructionDataReady() }
    }

    /**
     * Re-read from the registry's database cache on every access.
     */
    val accessoryRepository: PartQueries
        get() = instance.database.getCache().accessories()
}
