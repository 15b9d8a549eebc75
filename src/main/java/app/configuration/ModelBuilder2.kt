/*
 * Turns server-side configuration data (documents, structures, accessories and shades) into
 * renderable model batches and gathers them into a SceneContent. The buildModel and
 * buildParametricModel methods pick the model, anchor and parameter files out of a document list,
 * and each returned batch keeps every grouped document as a download. The PartBuilder or
 * StructureBuilder passed in creates each batch, then buildStructures, buildAccessories and
 * buildShades copy instance, pose, scale, measurement and target data onto it before the builder's
 * configure step. The assembleScene method runs these builders once for classic parts and once for
 * parametric parts, and hands both lists to the scene. The marker and axis settings are cached in
 * SettingsDefaults and in AppUtils.point3 across calls.
 */
package app.configuration

import accessories.AccessoryPartBuilder
import accessories.ParametricAccessoryPartBuilder
import accessories.ParametricShadePartBuilder
import accessories.ShadePartBuilder
import app.configurator2.AppController
import app.asset2.AssetKey
import app.asset2.AssetSpec
import app.asset2.TypedAsset
import profile.ProfileShape
import collection.InnerArray
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.Dimension
import com.talrerel.quadenix.core.model.enums.catalog.MeasurementSystem
import com.talrerel.quadenix.core.model.enums.documents.FileType
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.enums.furniture.CollisionStatus
import com.talrerel.quadenix.core.model.enums.furniture.DimensionsMode
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.InstanceState
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Document
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Structure
import com.talrerel.quadenix.core.model.objects.server.Zone
import com.talrerel.quadenix.core.model.utils.parts.FloorLayout
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import com.talrerel.quadenix.visualization.gdxengine.interfaces.SizedModel3D
import app.util.Pair2
import app.configurator.ConfigurationHelper
import app.visualization.scene.SceneController
import coroutines.ExceptionUtils
import app.data.row.DataLayerRegistry
import app.quadenix.scene.DimensionViewType
import app.files.FileCache
import app.function.ScaleBoundsTask
import app.functional.Function as Filter
import app.iterable.MappedIterable
import physics.PhysicMode
import app.math.quaternion.Quaternion2
import app.scalebar.ScaleBar
import app.scene5.ModelBatch2
import app.scene5.SceneContent
import enums.SupportType
import app.scalebar.ScaleBar.DistanceUnit
import util.AppUtils
import app.math.vector.Vector32
import java.io.File

object ModelBuilder2 {
    /** The settings' marker center and axis positions of the structure models, read once and then reused. */
    private object SettingsDefaults {
        var markerCenter: Model3D.MarkerCenter? = null
        var axisPositionX: Model3D.AxisPosition? = null
        var axisPositionY: Model3D.AxisPosition? = null
        var axisPositionZ: Model3D.AxisPosition? = null
    }

    /**
     * Builds a non-parametric batch: shades get a material asset with no anchor, and furniture and
     * accessories get a model asset plus an anchor spec only when an anchor document exists.
     */
    fun buildModel(
        documents: List<Document>,
        partType: ConfigurationPartType,
        reference: String
    ): ModelBatch2<Model3D> {
        // Only documents accepted by DocumentFilter (downloaded, or marked as cached) and of a
        // model file type are grouped, keyed by kinds such as "model" and "anchor".
        val documentsByType =
            FileCache.groupDocumentsByFileType(
                DocumentFilter.instance,
                documents,
                FileType.modelsFileTypes()
            )

        // The download list holds every document of every grouped kind, not just the chosen model
        // file.
        val downloads = documentsByType.values.flatten()

        val modelFile = Document.chooseUniqueDocument(documentsByType["model"])
        // Backslash-style separators are turned into "/" so the asset path has one form on every
        // platform; with no model document the path stays null.
        val modelPath = modelFile?.file?.absolutePath?.replace(File.separator, "/")
        val model = if (partType == ConfigurationPartType.shade) {
            val asset = TypedAsset.materialAsset<Any>(modelPath, null, false)
            Model3D(asset, null, partType.toModel3DType(), reference)
        } else {
            val anchorFile = Document.chooseUniqueDocument(documentsByType["anchor"])
            val anchorPath = anchorFile?.file?.absolutePath?.replace(File.separator, "/")
            val asset = TypedAsset.modelAsset<Any>(modelPath, null, false)
            val anchorSpec = anchorPath?.let(AssetSpec::emptyAsset)
            Model3D(asset, anchorSpec, partType.toModel3DType(), reference)
        }

        return ModelBatch2(model, downloads)
    }

    /**
     * Parametric counterpart of buildModel: it always builds a SizedModel3D with an anchor spec,
     * and it also attaches the "param" documents as ProfileShape asset specs.
     */
    fun buildParametricModel(
        documents: List<Document>,
        partType: ConfigurationPartType,
        reference: String
    ): ModelBatch2<SizedModel3D> {
        val documentsByType =
            FileCache.groupDocumentsByFileType(
                DocumentFilter.instance,
                documents,
                FileType.modelsFileTypes()
            )

        val downloads = documentsByType.values.flatten()

        val modelFile = Document.chooseUniqueDocument(documentsByType["model"])?.file
        val anchorPath = Document.chooseUniqueDocument(documentsByType["anchor"])?.file?.absolutePath
        val asset = TypedAsset.modelAsset<Any>(modelFile?.absolutePath, null, false)
        val assetSpec = AssetSpec.emptyAsset(anchorPath)
        val model = SizedModel3D(
            asset, assetSpec, partType.toModel3DType(), reference
        ).apply {
            // When no "param" group exists the model gets an empty item array rather than null.
            val parameterFiles = documentsByType["param"]?.map { it.file } ?: emptyList()
            // the parameter files are handed to the engine through a mapped view
            items = InnerArray(
                MappedIterable(InnerArray(*parameterFiles.toTypedArray())) { file -> AssetSpec((file as File).absolutePath, null, ProfileShape::class.java, false) } as Iterable<AssetKey>
            )
        }

        return ModelBatch2(model, downloads)
    }

    /**
     * Copies identity and placement data from a part instance onto the batch's model and returns
     * the same batch, so callers can chain on its model.
     */
    fun <T : ModelBatch2<out Model3D>> applyInstance(
        modelBatch: T,
        instance: PartInstance,
        state: InstanceState?,
        configuration: Configuration
    ): T {
        // A container id of zero or below counts as grouped, for example 0 gives true and 12 gives
        // false.
        val isGrouped = instance.compatibility()
            .containerId <= 0L
        modelBatch.model.apply {
            grouped = isGrouped
            lastUpdate = configuration.instanceId()
            code = instance.location()
                .firstTargetAsAnchor().targetFor3D()
            startTime = instance.id()
            endTime = instance.location().parentId
            // Visibility, locked and checked are only touched when a state is given;
            // buildAccessories passes null, so accessory models keep their defaults for these
            // three fields.
            state?.let {
                visibleByDefault = it.isOpaque().not()
                locked = isGrouped
                checked = isGrouped
            }
        }

        return modelBatch
    }

    /**
     * For each configuration, every accessory becomes one batch: it is created by the part
     * builder, given instance data, volume, targets, a scale state, flags and pose, and then
     * passed through configure. The result list follows map order, then accessory order.
     */
    fun <T : ModelBatch2<out Model3D>> buildAccessories(
        accessories: Map<Configuration, List<Accessory>>,
        partBuilder: PartBuilder<T>
    ): List<T> {
        val models = mutableListOf<T>()

        for ((configuration, configurationAccessories) in accessories) {
            // Computed once per configuration and reused for every accessory's movable flag.
            val usesFloorLayoutGeneration = FloorLayout.usesFloorLayoutGeneration(configuration)

            PartsUtils.sortAccessories(configurationAccessories)

            for (accessory in configurationAccessories) {
                val model = partBuilder.createPart(accessory, accessory.toString())
                applyInstance(model, accessory.relationship(), null, configuration).model
                    .apply {
                        applyVolume(
                            this,
                            accessory.volumeCheckerData().dimensions(),
                            accessory.volumeCheckerData().offset()
                        )
                        this@ModelBuilder2.applyOverridableTargets(this, configuration, accessory)
                    }
                    .also { accessoryModel ->
                        ScaleBoundsTask.ScaleState().also { scaleState ->
                            scaleState.enabled = accessory.isIncludedInDimensions
                            // The scale state takes its unit from the configuration's catalog, so
                            // every accessory of one configuration shares the same unit.
                            applyMeasurementSystem(scaleState, configuration)
                            // The Y and Z dimensions are swapped into the vector: an accessory
                            // with X=60, Y=40, Z=80 gives min (60, 80, 40). Only min is set here;
                            // structures also fill max and size.
                            scaleState.min.setValues(
                                accessory.getDimension(Dimension.X).toFloat(),
                                accessory.getDimension(Dimension.Z).toFloat(),
                                accessory.getDimension(Dimension.Y).toFloat()
                            )

                            // Stored under the scale state's own id, so a second state with the
                            // same id would replace this one.
                            accessoryModel.attributes[scaleState.id] = scaleState
                        }
                    }
                    .apply {
                        // Every accessory collides in a non-modular configuration; in a modular
                        // one only modular accessories do.
                        collidable = !configuration.isModular() || accessory.isModular()
                        movable = usesFloorLayoutGeneration
                        renderMode = accessory.productType()
                        enabled = accessory.isModular()
                        expandable = accessory.isEmpty
                        dirty = accessory.extendClickableArea
                        // These four flags come from the parent location and are left unchanged
                        // when the accessory has no parent location.
                        accessory.parentLocation()
                            ?.run {
                                hidden = isRemovable
                                selected = isRotatable
                                active = allowParentRotation()
                                fixed = allowShadePanel()
                            }
                    }.apply {
                        with(accessory.transformations()) {
                            // The transformation is copied into new vector and quaternion objects,
                            // not referenced.
                            val accessoryPose = Model3D.Pose2(
                                Vector32(
                                    position.x,
                                    position.y,
                                    position.z
                                ),
                                Quaternion2(
                                    rotation.x,
                                    rotation.y,
                                    rotation.z,
                                    rotation.w
                                )
                            )
                            // a neutral transformation is left unset
                            if (!accessoryPose.position.isZero() || !accessoryPose.rotation.isIdentity()) {
                                // Both a non-zero position and a non-identity rotation are enough
                                // on their own, so a pure rotation at the origin still sets the
                                // pose.
                                pose = accessoryPose
                            }
                        }
                    }
                models.add(partBuilder.configure(model, configuration))
            }
        }

        return models
    }

    /**
     * Builds one batch per shade and state pair, applying the instance data with its state so
     * visibility, locked and checked are set, and using the instance's compatibility targets as
     * tags.
     */
    fun <T : ModelBatch2<out Model3D>> buildShades(
        shades: Map<Configuration, List<Pair2<Shade, InstanceState>>>,
        partBuilder: PartBuilder<T>
    ): List<T> {

        val models = mutableListOf<T>()

        for ((configuration, pairs) in shades) {
            for ((shade, state) in pairs) {
                val model = partBuilder.createPart(shade, shade.toString())
                val instance = shade.relationship()
                applyInstance(model, instance, state, configuration).model
                    .apply {
                        tags = InnerArray(instance.location().targetsForCompatibility)
                        // The batch is configured and added before the weight is assigned to the
                        // same model.
                        models.add(partBuilder.configure(model, configuration))

                        // The weight is the configuration's rotation offset for this shade,
                        // converted to a float.
                        weight = configuration.rotationOffset(shade).toFloat()
                        shade.shadeType()
                    }
            }
        }

        return models
    }

    /**
     * Supplies the concrete batch type for accessories and shades: createPart makes the batch and
     * configure runs last, after all shared fields are set.
     */
    interface PartBuilder<T : ModelBatch2<*>> {
        fun createPart(instance: BasePart<*, *>, name: String): T
        fun configure(model: T, configuration: Configuration): T
    }

    /**
     * Same two-step contract as PartBuilder, but for the structure of each configuration.
     */
    interface StructureBuilder<T : ModelBatch2<*>> {
        fun create(structure: Structure, name: String): T
        fun configure(model: T, configuration: Configuration): T
    }

    /**
     * Builds one batch per configuration for its structure, setting pose, orientation, scale
     * bounds, cached marker and axis settings, physics mode, scene dimension view, volume and
     * overridable targets before configure.
     */
    fun <T : ModelBatch2<out Model3D>> buildStructures(
        configurations: List<Configuration>,
        displayUnityTransformation: Boolean,
        structureBuilder: StructureBuilder<T>
    ): List<T> {
        val models = mutableListOf<T>()
        for (configuration in configurations) {
            // The pose becomes null only when the configuration is not a room,
            // displayUnityTransformation is true, and the transform is at the origin with identity
            // rotation; a room always keeps its pose, and with the flag false every configuration
            // keeps it.
            val pose: Model3D.Pose2? = with(configuration.transformations()) {
                Model3D.Pose2(
                    Vector32(
                        position.x,
                        position.y,
                        position.z
                    ),
                    Quaternion2(
                        rotation.x,
                        rotation.y,
                        rotation.z,
                        rotation.w
                    )
                ).takeUnless {
                    !configuration.isRoom() && displayUnityTransformation &&
                            it.position.isZero()
                            && it.rotation.isIdentity()
                }
            }
            val furniture = configuration.furniture()
            val builder = structureBuilder.create(configuration.structure(), furniture.toString())
            val structure = configuration.structure()
            builder.model.apply {
                // shared settings
                mirrored = structure.isRoom()
                startTime = configuration.instanceId()
                this.pose = pose
                orientation = structure.support().toOrientation()
                level = structure.transformationFlag()
                structure.isShelf()
                structure.needsShelf()
            }
            configuration.furniture()
                .run {
                    builder.model.apply {
                        // Min takes the plain sizes, max the overall sizes and size the left,
                        // front and up excess, each with Y and Z swapped as in buildAccessories,
                        // for example X_OVERALL=120, Y_OVERALL=90, Z_OVERALL=50 gives max (120,
                        // 50, 90).
                        ScaleBoundsTask.ScaleState().also { scaleState ->
                            scaleState.enabled = structure.isIncludedInDimensions
                            applyMeasurementSystem(scaleState, configuration)
                            scaleState.min.setValues(
                                getDimension(Dimension.X).toFloat(),
                                getDimension(Dimension.Z).toFloat(),
                                getDimension(Dimension.Y).toFloat()
                            )
                            scaleState.max.setValues(
                                getDimension(Dimension.X_OVERALL).toFloat(),
                                getDimension(Dimension.Z_OVERALL).toFloat(),
                                getDimension(Dimension.Y_OVERALL).toFloat()
                            )
                            scaleState.size.setValues(
                                getDimension(Dimension.LEFT_EXCESS).toFloat(),
                                getDimension(Dimension.FRONT_EXCESS).toFloat(),
                                getDimension(Dimension.UP_EXCESS).toFloat()
                            )

                            attributes[scaleState.id] = scaleState
                        }
                    }
                }
            builder.model.apply {
                dirty = structure.extendClickableArea
                editable = configuration.furniture().isLongPressConfigurationEnabled
                uiConfig = ConfigurationHelper.selectConfiguratorState(configuration)
                // the marker and axis settings are created once and then reused
                if (SettingsDefaults.markerCenter == null) {
                    SettingsDefaults.markerCenter = AppController.settings.getMarkerCenter()
                }
                // Each cached value requires the settings getter to return non-null, otherwise the
                // !! throws a NullPointerException here on every call.
                val cachedMarkerCenter = SettingsDefaults.markerCenter!!
                if (SettingsDefaults.axisPositionX == null) {
                    SettingsDefaults.axisPositionX = AppController.settings.getAxisPosition()
                }
                val cachedAxisPositionX = SettingsDefaults.axisPositionX!!
                if (SettingsDefaults.axisPositionY == null) {
                    SettingsDefaults.axisPositionY = AppController.settings.getFloorAxisPosition()
                }
                val cachedAxisPositionY = SettingsDefaults.axisPositionY!!
                if (SettingsDefaults.axisPositionZ == null) {
                    SettingsDefaults.axisPositionZ = AppController.settings.getWallAxisPosition()
                }
                val cachedAxisPositionZ = SettingsDefaults.axisPositionZ!!
                // The shade selector value is cached in the shared AppUtils.point3 rather than in
                // SettingsDefaults, so other code that sets or clears it affects this value.
                if (AppUtils.point3 == null) {
                    AppUtils.point3 = AppController.settings.getShadeSelector()
                }
                val cachedOffset = AppUtils.point3!!
                markerCenter = cachedMarkerCenter
                axisPositionX = cachedAxisPositionX
                axisPositionY = cachedAxisPositionY
                axisPositionZ = cachedAxisPositionZ
                offset = cachedOffset
                physicType = furniture.collisionStatus().toPhysicMode()
                // The scene config carries the dimension view chosen from the configuration's
                // dimensions mode and is stored under its own id.
                val sceneConfig = SceneController.SceneConfig(
                    configuration.dimensionsMode().toViewType()
                )
                attributes[sceneConfig.id] = sceneConfig
            }.apply {
                renderMode = furniture.productType()
                // Highlighting is on only when the banner recap is disabled and the configuration
                // does not use the in-app configurator.
                highlighted = ModelConfiguration.isConfiguratorBannerRecapEnabled.not() && configuration.isUsingInAppConfig.not()
                removable = FloorLayout.usesFloorLayoutGeneration(configuration)
                // Structures are never movable, unlike accessories, whose movable flag follows
                // floor layout generation.
                movable = false
                enabled = configuration.isModular()
                applyVolume(
                    this,
                    furniture.volumeCheckerWorkspace().workspace(),
                    furniture.volumeCheckerWorkspace().offset()
                )
                this@ModelBuilder2.applyOverridableTargets(this, configuration, configuration.structure())
            }
            models.add(structureBuilder.configure(builder, configuration))
        }
        return models
    }

    /**
     * Maps the catalog's measurement system one-to-one onto the scale bar unit; the when covers
     * all four values, so any new enum value will not compile until mapped.
     */
    fun applyMeasurementSystem(
        scaleState: ScaleBoundsTask.ScaleState,
        configuration: Configuration
    ) {
        scaleState.unit = when (configuration.requireCatalog().measurementSystem(true)) {
            MeasurementSystem.IMPERIAL_FEET -> DistanceUnit.IMPERIAL_FEET
            MeasurementSystem.IMPERIAL_INCHES -> DistanceUnit.IMPERIAL_INCHES
            MeasurementSystem.METRIC_CM -> DistanceUnit.METRIC_CM
            MeasurementSystem.METRIC_M -> DistanceUnit.METRIC_M
        }
    }

    /**
     * Adds point-of-interest descriptors to the model, and nothing at all unless the configuration
     * uses POIs. Assembly locations are added only when the furniture has an assembly id, and
     * shade zones only when it has a dressing id.
     */
    fun <T : Model3D> applyOverridableTargets(modelBatch: T, configuration: Configuration, modifiable: Modifiable) {
        if (configuration.isUsingPOIs(false)) {
            if (configuration.furniture().assemblyId() != null) {
                // One descriptor per assembly location, flagged (true, false, modular), where
                // modular depends on the accessory found on this parent at that location.
                modifiable.overridableTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)
                    .map { assemblyLocation ->
                        val accessory = configuration.accessoryOnParentAndLocation(
                            modifiable.idAsParent(),
                            assemblyLocation.id()
                        )
                        Model3D.Descriptor(
                            assemblyLocation.internalId(),
                            true,
                            false,
                            assemblyLocation.isModularLocation(accessory)
                        )
                    }.let { modelBatch.descriptors.addAllSafe(it) }
            }
            if (configuration.furniture().dressingId() != null) {
                // Zones are flattened to their material ids, one descriptor each flagged (false,
                // true, false): two zones with 3 and 2 materials yield 5 descriptors.
                modifiable.overridableTargets<Zone>(Modifiable.ModifiableType.SHADES)
                    .flatMap { zone ->
                        zone.materialIds()
                    }.map { materialId ->
                        Model3D.Descriptor(
                            materialId,
                            false,
                            true,
                            false
                        )
                    }.let { modelBatch.descriptors.addAllSafe(it) }
            }
        }
    }


    /**
     * Builds a scene for one configuration, placing its accessories and shades in either the
     * parametric or the classic maps by isParametric; the other maps stay empty.
     */
    fun buildScene(configuration: Configuration,
        accessories: List<Accessory>,
        shades: List<Pair2<Shade, InstanceState>>): SceneContent {
        val configurations = mutableMapOf<Configuration, List<Accessory>>()
        val parametricConfigurations = mutableMapOf<Configuration, List<Accessory>>()
        val configurationShades = mutableMapOf<Configuration, List<Pair2<Shade, InstanceState>>>()
        val parametricShades = mutableMapOf<Configuration, List<Pair2<Shade, InstanceState>>>()
        if (configuration.isParametric()) {
            parametricConfigurations[configuration] = accessories
            parametricShades[configuration] = shades
        } else {
            configurations[configuration] = accessories
            configurationShades[configuration] = shades
        }

        // The structure lists and documents are empty, so no structure model is built here, only
        // accessories and shades.
        return assembleScene(
            listOf(), configurations, configurationShades, listOf(), parametricConfigurations, parametricShades, listOf(), false
        )
    }

    /**
     * Builds classic and parametric batches separately, each in the order structures, accessories,
     * shades, and loads both lists with the documents into a new SceneContent.
     */
    fun assembleScene(
        configurations: List<Configuration>,
        accessories: Map<Configuration, List<Accessory>>,
        shades: Map<Configuration, List<Pair2<Shade, InstanceState>>>,
        parametricConfigurations: List<Configuration>,
        parametricAccessories: Map<Configuration, List<Accessory>>,
        parametricShades: Map<Configuration, List<Pair2<Shade, InstanceState>>>,
        configurationDocuments: List<Document>,
        displayUnityTransformation: Boolean
    ): SceneContent {

        val content = SceneContent()

        val models = mutableListOf<ModelBatch2<out Model3D>>()
        // FurnitureModelSource and ParametricConfigurationSource are passed as StructureBuilder
        // implementations, one for each list.
        models.addAll(buildStructures(configurations, displayUnityTransformation, FurnitureModelSource()))
        models.addAll(buildAccessories(accessories, AccessoryPartBuilder()))
        models.addAll(buildShades(shades, ShadePartBuilder()))

        val parametricModels = mutableListOf<ModelBatch2<out SizedModel3D>>()
        parametricModels.addAll(buildStructures(parametricConfigurations, displayUnityTransformation, ParametricConfigurationSource()))
        parametricModels.addAll(buildAccessories(parametricAccessories, ParametricAccessoryPartBuilder()))
        parametricModels.addAll(buildShades(parametricShades, ParametricShadePartBuilder()))

        content.load(
            models,
            parametricModels,
            configurationDocuments
            )
        return content
    }

    /**
     * Sets the model scale to a new vector holding a copy of the dimensions, so later changes to
     * the dimensions object do not move the model.
     */
    fun applyVolume(model: Model3D, dimensions: Vector32, offset: Vector32) {
        model.scale = Vector32(
            dimensions.x,
            dimensions.y,
            dimensions.z
        )
        Vector32(
            offset.x,
            offset.y,
            offset.z
        )
    }

    /**
     * Decides which documents buildModel and buildParametricModel may use: a document passes when
     * it is downloaded or the document data cache marks its database id as present.
     */
    class DocumentFilter : Filter<Document, Boolean> {

        override fun call(document: Document): Boolean {
            val accessoryData = DataLayerRegistry.documentData
            return document.isDownloaded() ||
                    accessoryData.existsCache[document.dbId()] == true
        }

        companion object {
            /**
             * One shared filter, used by both model builders.
             */
            val instance = DocumentFilter()
        }
    }
}

/**
 * Maps each configuration part type to the model type of the same name; the when is exhaustive, so
 * no default case exists.
 */
private fun ConfigurationPartType.toModel3DType(): Model3D.Type {
    return when(this) {
        ConfigurationPartType.furniture -> Model3D.Type.furniture
        ConfigurationPartType.accessory -> Model3D.Type.accessory
        ConfigurationPartType.shade -> Model3D.Type.shade
    }
}

/**
 * Maps each support type to the orientation of the same name, including the combined floor, wall
 * and ceiling cases.
 */
private fun SupportType.toOrientation(): Model3D.Orientation {
    return when (this) {
        SupportType.floor -> Model3D.Orientation.floor
        SupportType.wall -> Model3D.Orientation.wall
        SupportType.ceiling -> Model3D.Orientation.ceiling
        SupportType.floor_and_wall -> Model3D.Orientation.floor_and_wall
        SupportType.wall_or_ceiling -> Model3D.Orientation.wall_or_ceiling
        SupportType.floor_or_wall_or_ceiling -> Model3D.Orientation.floor_or_wall_or_ceiling
    }
}

/**
 * BOX and HULL keep their collision shapes, while NONE and NO_COLLISION both turn physics off.
 */
private fun CollisionStatus.toPhysicMode(): PhysicMode {
    return when (this) {
        CollisionStatus.BOX -> PhysicMode.BOX_COLLISION
        CollisionStatus.HULL -> PhysicMode.HULL_COLLISION
        CollisionStatus.NONE, CollisionStatus.NO_COLLISION -> PhysicMode.NO_PHYSIC
    }
}

/**
 * CLASSIC and FURNITURE share the plain furniture view; the rotation and modular modes each get
 * their own view type.
 */
private fun DimensionsMode.toViewType(): DimensionViewType {
    return when (this) {
        DimensionsMode.CLASSIC, DimensionsMode.FURNITURE -> DimensionViewType.FURNITURE_DIMENSION
        DimensionsMode.FURNITURE_ROTATION -> DimensionViewType.FURNITURE_DIMENSION_ROTATION
        DimensionsMode.MODULAR -> DimensionViewType.MODULAR_DIMENSION
    }
}
