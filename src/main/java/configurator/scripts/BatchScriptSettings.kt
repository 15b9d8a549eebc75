/*
 * Parses a batch script's JSON into the selection and export settings that the loaders in this
 * package consume. These cover resolution, dimension and reference modes, uniquely keyed camera
 * steps, filters for products, configuration ids, accessories and shades, and naming options. Most
 * missing keys fall back to defaults. A resolution node lacking width or height, or a repeated
 * camera naming key, throws instead. The product and configuration id lists are mutable and are
 * drained by loadNextProduct and loadNextConfiguration, one head entry per call; counter and
 * started are not changed here after construction.
 */
package configurator.scripts

import app.camera.CameraPoseData
import app.math.vector.Vector32
import android.util.Size
import com.talrerel.quadenix.core.model.enums.enums_3d.DimensionDisplayMode
import com.talrerel.quadenix.core.model.enums.references.ReferencesMode
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.ConfigurationConverter
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.ConfigurationConverter.ConfigurationIdStyle
import java.util.Locale
import json.JsonNode

/**
 * Settings of a batch export script, read from its JSON description.
 */
class BatchScriptSettings(json: JsonNode) {
    @JvmField
    var resolution: Size?
    @JvmField
    var dimensionsMode: DimensionDisplayMode?
    @JvmField
    var referencesMode: ReferencesMode

    /**
     * Starts false and is not set here, so hasExplicitSelection returns true until a caller
     * changes it.
     */
    var isDefaultFilter: Boolean = false

    @JvmField
    var cameraPositions: ArrayList<ScriptStep>

    var counter: Int

    /** Set once the scripts began emitting this batch's selection. */
    var started = false

    /**
     * The raw "products_limit" value; nothing in this class enforces it.
     */
    val productsLimit: Int?

    val productsToInclude: ArrayList<String>

    val productsToExclude: ArrayList<String>

    /**
     * Holds the ids that parsed and passed the product filters, numbered from 1 after filtering.
     * For example, with ids A, B, C and B rejected, A gets 1 and C gets 2.
     */
    val configurationIds: ArrayList<ConfigurationIdScriptInfo>
    val includeAccessoriesPossibilities: Boolean

    /**
     * Includes the simplest configuration.
     */
    val includeAccessorySimplest: Boolean
    val includeAccessoriesCombinatorics: Boolean

    val accessoriesToInclude: ArrayList<String>

    val accessoriesToExclude: ArrayList<String>
    /**
     * Unlike the other flags, this defaults to true when the key is absent.
     */
    val accessoriesIncludeDefaults: Boolean
    val accessoriesOnlyFirstModule: Boolean
    val includeShadePossibilities: Boolean
    val includeShadeCombinatorics: Boolean

    val shadesToInclude: ArrayList<String>

    val shadesToExclude: ArrayList<String>
    val configurationIdStyle: ConfigurationIdStyle

    /** Screenshot naming style, one of the `NAMING_*` values. */
    val screenshotNaming: String

    val folder: String?

    init {
        val node: JsonNode? = json.findChild("resolution")
        resolution = if (node != null) {
            // A resolution node must carry both width and height, or the non-null assertion throws
            // during construction.
            val width: Int = node.getChildInteger("width")!!
            val height: Int = node.getChildInteger("height")!!
            // A zero or negative side gives null; for example, 1920 by 0 leaves no resolution.
            Size(width, height).takeIf { it.width > 0 && it.height > 0 }
        } else {
            null
        }
        // A missing or unrecognised value gives null rather than a default mode.
        dimensionsMode = (json.findChild("dimensions_mode"))?.value?.let { property ->
            when (property) {
                "classic" -> DimensionDisplayMode.BOX
                "city_furniture" -> DimensionDisplayMode.CITY_FURNITURE
                else -> null
            }
        }

        // Only the exact string "stressless" selects it; anything else, including a missing key,
        // gives DEFAULT.
        referencesMode = if (json.findChild("reference_mode")?.value == "stressless") {
            ReferencesMode.STRESSLESS
        } else {
            ReferencesMode.DEFAULT
        }

        cameraPositions = ArrayList()
        // Declared as a read-only Set and cast to MutableSet to add entries; it is used only to
        // detect repeated keys.
        val cameraNames: Set<String> = LinkedHashSet()
        val node2: JsonNode? = json.findChild("camera_positions")
        if (node2 != null) {
            val array: List<JsonNode>? = node2.items
            if (array != null) {
                for (jsonNode: JsonNode in array) {
                    // A missing key counts as the empty string, so two steps without keys collide
                    // and throw.
                    val namingKey = jsonNode.findChild("naming_key")?.value ?: ""
                    if (cameraNames.contains(namingKey)) {
                        // Each camera key must be unique.
                        throw IllegalArgumentException(
                                "You cannot use the same camera key multiple times since it's used to differentiate the same product in multiple angles."
                        )
                    }
                    (cameraNames as MutableSet<String>).add(namingKey)

                    val horizontalAngle: Float = jsonNode.getChildFloatOrDefault("horizontal_angle", 0.0f)
                    // The vertical angle is negated, so a JSON value of 30 becomes -30 in the
                    // pose.
                    val verticalAngle: Float = -jsonNode.getChildFloatOrDefault("vertical_angle", 0.0f)
                    val distance: Float = jsonNode.getChildFloatOrDefault("distance", 0.0f)
                    val offsetHorizontal: Float = jsonNode.findChild("offset_horizontal")?.float ?: 0.0f
                    val jsonNode2: JsonNode? = jsonNode.findChild("offset_vertical")
                    val offsetVertical: Float = jsonNode2?.float ?: 0.0f
                    val jsonNode3: JsonNode? = jsonNode.findChild("offset_depth")
                    val offsetDepth: Float = jsonNode3?.float ?: 0.0f
                    // A non-integer fov_factor string makes toInt throw, which aborts
                    // construction.
                    ScriptStep(
                            namingKey,
                            CameraPoseData(
                                    horizontalAngle,
                                    verticalAngle,
                                    distance,
                                    Vector32(offsetHorizontal, offsetVertical, offsetDepth)
                            ),
                            jsonNode.findChild("fov_factor")?.value?.toInt(),
                            jsonNode.findChild("targeted_location")?.value
                    ).let { cameraPositions.add(it) }
                }
            }
        }
        counter = 0

        productsLimit = json.getChildInteger("products_limit")
        // Both product lists default to empty when their keys are absent.
        productsToInclude = (json.findChild("products_to_include")?.stringList ?: ArrayList<String>()) as ArrayList<String>
        productsToExclude = (json.findChild("products_to_exclude")?.stringList ?: ArrayList<String>()) as ArrayList<String>
        // Remove excluded products.
        for (productToRemove: String in productsToExclude) {
            // remove drops only the first match per excluded entry; for example, include [a, a, b]
            // with exclude [a] leaves [a, b].
            productsToInclude.remove(productToRemove)
        }
        val configurationIdsProxy: List<Pair<String?, String>>? =
                json.findChild("configuration_ids")?.items?.map { configJsonNode: JsonNode ->
                    if (configJsonNode.type == JsonNode.JsonNodeType.ATTRIBUTE) {
                        // Only a simple string has been provided as config id to load, do not change the output name
                        Pair<String?, String>(
                                null,
                                configJsonNode.value ?: ""
                        )
                    } else {
                        Pair<String?, String>(
                                configJsonNode.getChildValue("output_name"),
                                configJsonNode.getChildValueOrEmpty("config_id")
                        )
                    }
                }
        // Measured before filtering, so a list whose ids are all rejected still clears the product
        // filters below.
        val hasConfigurationIds: Boolean = configurationIdsProxy?.isNotEmpty() ?: false

        configurationIds = configurationIdsProxy?.filter { (_, configId): Pair<String?, String> ->
                    // Remove invalid or excluded ids.
                    val reference: String = try {
                        ConfigurationConverter.readProductCatalogAndReference(configId).second
                    } catch (e: Throwable) {
                        // Any id the converter fails to parse is dropped silently.
                        return@filter false
                    }
                    when {
                        // When the include list is non-empty, only references in it survive and
                        // the exclude list is not consulted; the exclude list applies only when
                        // include is empty.
                        productsToInclude.isNotEmpty() -> productsToInclude.contains(reference)
                        productsToExclude.isNotEmpty() -> !productsToExclude.contains(reference)
                        else -> true
                    }
                }
                ?.mapIndexed { index, (outputName: String?, configId: String) ->
                    ConfigurationIdScriptInfo(
                            configurationId = configId,
                            index = index + 1,
                            outputName = outputName
                    )
                }
                ?.let(::ArrayList) ?: ArrayList()
        if (hasConfigurationIds) {
            // Once configuration ids were given, both product lists are emptied, so
            // loadNextProduct finds no references.
            productsToInclude.clear()
            productsToExclude.clear()
        }

        includeAccessoriesPossibilities = json.findChild("include_accessories_possibilities")?.boolean ?: false
        includeAccessorySimplest = json.findChild("includeAccessorySimplest")?.boolean ?: false
        includeAccessoriesCombinatorics = json.findChild("include_accessories_combinatorics")?.boolean ?: false

        accessoriesToInclude = (json.findChild("accessories_to_include")?.stringList ?: ArrayList<String>()) as ArrayList<String>
        accessoriesToExclude = (json.findChild("accessories_to_exclude")?.stringList ?: ArrayList<String>()) as ArrayList<String>
        accessoriesIncludeDefaults = json.findChild("accessories_include_defaults")?.boolean ?: true
        accessoriesOnlyFirstModule = json.findChild("accessories_only_first_module")?.boolean ?: false

        includeShadePossibilities = json.findChild("include_shade_possibilities")?.boolean ?: false
        includeShadeCombinatorics = json.findChild("include_shade_combinatorics")?.boolean ?: false
        shadesToInclude = (json.findChild("shades_to_include")?.stringList ?: ArrayList<String>()) as ArrayList<String>
        shadesToExclude = (json.findChild("shades_to_exclude")?.stringList ?: ArrayList<String>()) as ArrayList<String>

        // A missing or unknown style falls back to CLASSIC.
        configurationIdStyle = when (json.findChild("configuration_id_style")?.value) {
            "matching_references" -> ConfigurationIdStyle.MATCHING_REFERENCE
            "simplified_matching_references" -> ConfigurationIdStyle.SIMPLIFIED_MATCHING_REFERENCE
            else -> ConfigurationIdStyle.CLASSIC
        }
        // Matching ignores case through English uppercasing, so "naming_mdm" gives "NAMING_MDM";
        // missing or unknown values give NAMING_DEFAULT.
        screenshotNaming = when (json.findChild("screenshot_naming")?.value?.uppercase(Locale.ENGLISH)) {
            "NAMING_DEFAULT" -> "NAMING_DEFAULT"
            "NAMING_FLAT_REFERENCE" -> "NAMING_FLAT_REFERENCE"
            "NAMING_MDM_NO_X" -> "NAMING_MDM_NO_X"
            "NAMING_MDM" -> "NAMING_MDM"
            "NAMING_INCLUDE_SHADES" -> "NAMING_INCLUDE_SHADES"
            "NAMING_REFERENCE" -> "NAMING_REFERENCE"
            null -> "NAMING_DEFAULT"
            else -> "NAMING_DEFAULT"
        }
        folder = json.findChild("folder")?.value
    }

    /**
     * Because the loaders drain productsToInclude and configurationIds, this result can turn false
     * as loading proceeds while isDefaultFilter is true.
     */
    fun hasExplicitSelection(): Boolean =
        !isDefaultFilter || productsToInclude.isNotEmpty() || configurationIds.isNotEmpty()

}
