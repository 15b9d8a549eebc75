/*
 * Builds a JSON summary of configurations under a "products" array. generateSummary walks the
 * configuration and quantity pairs held by SummaryParameters and writes one object per
 * configuration through writeConfiguration. Modular configurations get a "modules" array from
 * writeModule. Other configurations get a collection, external references, prices, weights, and
 * "shades" and "accessories" arrays; addParts fills those arrays by grouping each target's
 * selected parts and handing each group to writePart. putPrices sets tax and display modes on a
 * Priceable and passes it to the companion's put helpers, while the isForGenericQuote flag adds
 * extra keys and price variants everywhere.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import com.talrerel.quadenix.core.model.enums.prices.PriceDisplayMode
import com.talrerel.quadenix.core.model.enums.prices.TaxMode
import com.talrerel.quadenix.core.model.enums.prices.UserPriceChoice
import com.talrerel.quadenix.core.model.interfaces.Optionable
import com.talrerel.quadenix.core.model.interfaces.Priceable
import com.talrerel.quadenix.core.model.interfaces.Weightable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ModuleManager
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.FCollection
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.Structure
import java.math.RoundingMode

/**
 * JSON representation of a summary request.
 * Create an instance of this class to generate the JSON representation of a summary request.
 * Retrieve the JSON with [.summaryOf] or [.summaryOf].
 */
internal class ConfigurationSummary(private val summaryParameters: SummaryParameters) {
    /**
     * Adds parts to given array.
     *
     * @param array                   JsonArray to populate.
     * @param targets                 Targets where to search the parts.
     * @param allParts                Map of all selected parts in the configuration.
     * @param includeModularLocations If `false`, modular accessories will not be represented in the summary.
     * @param predicate               Targets filter.
     */
    private fun addParts(array: JsonArrayBuilder, targets: List<ConfigurableTarget>, allParts: Map<PartInstance, BasePart<*, *>>, includeModularLocations: Boolean = true, predicate: (ConfigurableTarget) -> Boolean) {
        // A target survives when it passes the caller's predicate and, if includeModularLocations
        // is false, is not an AssemblyLocation that reports itself modular for the accessory on
        // its parent and location. Its instances are then looked up in allParts, and instances
        // with no entry are dropped. Invisible parts are removed, and so are modular accessories
        // when modular locations are excluded. The first remaining part is written, and the others
        // count only toward its quantity. For example, instances mapped to visible parts A, B and
        // C give one entry for A with quantity 3, and a target left with no parts produces
        // nothing.
        targets.asSequence()
            .filter(predicate)
            .filter { target -> // Filter out if is modular location and option is disabled
                includeModularLocations || !((target.baseTarget is AssemblyLocation) &&
                        (target.baseTarget as AssemblyLocation).isModularLocation(
                            target
                                .mainConfiguration
                                .accessoryOnParentAndLocation(target.mainInstance().location().parentId, target.baseTarget.id())
                        ))
            }
            .map { target -> // Map target to selected parts
                target
                    .allInstances
                    .mapNotNull(allParts::get)
                    .filter { part: BasePart<*, *> -> // Filter to keep visible parts that don't meet modular requirement
                        part.isVisibleInRecap && (includeModularLocations || (part !is Accessory) || !part.isModular)
                    }
            }
            .filter { it.isNotEmpty() }
            .map { distinctPartsList: List<BasePart<*, *>> -> // Map to the part and its extra instances
                Pair(
                    distinctPartsList.first(),
                    distinctPartsList.drop(1)
                )
            }
            .forEach { partWithQuantity: Pair<BasePart<*, *>, List<BasePart<*, *>>> ->
                array.add(writePart(partWithQuantity.first, partWithQuantity.second))
            }
    }

    /**
     * Writes a "collection" object with reference and name. A null collection leaves the
     * destination untouched, so the key is absent rather than null.
     */
    private fun putCollection(destination: JsonObjectBuilder, collection: FCollection?) {
        if (collection == null) {
            return
        }
        destination.putJsonObject("collection") {
            put("reference", collection.reference())
            put("name", collection.name())
        }
    }

    /**
     * Runs only for generic quotes. Writes the external reference of the option selected on
     * valueOptionable, then gathers the selected-option references of every optionable in
     * optionableSet. Null references are skipped in both places, so consumers must treat both keys
     * as optional.
     */
    private fun putExternalReferences(destination: JsonObjectBuilder, valueOptionable: Optionable, optionableSet: Collection<Optionable>) {
        if (!summaryParameters.isForGenericQuote) {
            return
        }
        valueOptionable.optionManager().selected().externalReference?.let { externalReference: String ->
            destination.put("external_reference", externalReference)
        }

        // References are collected first so that "extra_external_references" is created only when
        // at least one exists; an empty set or all-null references leave the key out.
        val extraExternalReferences = ArrayList<String>()
        for (optionable in optionableSet) {
            optionable.optionManager().selected().externalReference?.let(extraExternalReferences::add)
        }

        if (extraExternalReferences.isNotEmpty()) {
            destination.putJsonArray("extra_external_references") {
                for (reference in extraExternalReferences) {
                    add(reference)
                }
            }
        }
    }

    /**
     * Adds prices to the given [JsonObjectBuilder].
     *
     *
     * Adds:
     * - Prices with tax.
     * - For generic quotes only: prices with tax and eco, prices without tax, prices without tax and eco.
     *
     * @param jsonObjectBuilder Non-null [JsonObjectBuilder] to populate.
     * @param priceable         Non-null [Priceable] type to get prices.
     * @param perQuantity       If `true` add total prices instead of unit prices.
     */
    private fun putPrices(jsonObjectBuilder: JsonObjectBuilder, priceable: Priceable, perQuantity: Boolean) {
        // IT prices.
        priceable.withPriceDisplayMode(
            TaxMode.WITH_TAX,
            PriceDisplayMode.NOT_INCLUDED,
            PriceDisplayMode.NOT_INCLUDED,
            UserPriceChoice.DISABLED,
            null
        ) { putItPrices(perQuantity, jsonObjectBuilder, it) }
        // Non-generic summaries stop after the with-tax prices. Each remaining variant calls
        // withPriceDisplayMode again with its own tax and display modes on the same builder, and
        // their key suffixes (with_eco_it, nt, with_eco_nt) keep them from overwriting the first
        // set.
        if (!summaryParameters.isForGenericQuote) {
            return
        }
        // IT with eco prices.
        priceable.withPriceDisplayMode(
            TaxMode.WITH_TAX,
            PriceDisplayMode.INCLUDED,
            PriceDisplayMode.INCLUDED,
            UserPriceChoice.DISABLED,
            null
        ) { putEcoItPrice(perQuantity, jsonObjectBuilder, it) }
        // HT prices.
        priceable.withPriceDisplayMode(
            TaxMode.WITHOUT_TAX,
            PriceDisplayMode.NOT_INCLUDED,
            PriceDisplayMode.NOT_INCLUDED,
            UserPriceChoice.DISABLED,
            null
        ) { putNtPrices(perQuantity, jsonObjectBuilder, it) }
        // HT with eco prices.
        priceable.withPriceDisplayMode(
            TaxMode.WITHOUT_TAX,
            PriceDisplayMode.INCLUDED,
            PriceDisplayMode.INCLUDED,
            UserPriceChoice.DISABLED,
            null
        ) { putEcoNtPrice(perQuantity, jsonObjectBuilder, it) }
    }

    /**
     * Generates the JSON summary of given configuration.
     *
     * @param configuration Non-null configuration to summarize.
     * @return Non-null summary of configuration.
     */
    private fun writeConfiguration(configuration: Configuration, quantity: Int, currency: String): JsonObject {
        // The configuration object is built in one pass. putPrices with perQuantity true writes
        // total_* keys for the whole configuration, and the later call on the furniture with
        // perQuantity false writes unit_* keys, so both sets sit side by side. The quantity
        // argument is written as given and is not used in any price computed here.
        return buildJsonObject {
            val jsonBuilder = this
            val isModular = configuration.isModular
            val furniture = configuration.furniture()
            jsonBuilder.put("is_modular", isModular)
            jsonBuilder.put("reference", configuration.reference())
            jsonBuilder.put("name", configuration.name())
            // For generic quotes, external_name is taken from the configuration, but
            // internal_reference is taken from its furniture.
            if (summaryParameters.isForGenericQuote) {
                jsonBuilder.put("external_name", configuration.externalName())
                jsonBuilder.put("internal_reference", configuration.furniture().internalReference())
            }
            jsonBuilder.put("quantity", quantity)
            // A missing description or provider name becomes an empty string, so these keys are
            // always present.
            jsonBuilder.put("description", furniture.description() ?: "")
            jsonBuilder.put("provider_name", furniture.providerName() ?: "")
            jsonBuilder.put("currency", currency)
            // photo_url is omitted entirely when the configuration has no main photo.
            configuration.mainPhoto()?.let { url -> jsonBuilder.put("photo_url", url) }
            putPrices(jsonBuilder, configuration, true)

            // A modular configuration gets only the "modules" array after its prices. Collection,
            // external references, unit prices, weights, the part arrays and family keys are
            // written only in the else branch; each module carries its own versions of them
            // instead.
            if (isModular) { // For each module.
                jsonBuilder.putJsonArray("modules") {
                    for (module in configuration.allModules()) {
                        add(writeModule(configuration, module))
                    }
                }

            } else {
                putCollection(jsonBuilder, configuration.collection())
                // The external references come from the furniture's selected option plus every
                // optionable currently in play in the configuration.
                val currentOptionables = configuration.currentOptionables()
                putExternalReferences(jsonBuilder, furniture, currentOptionables)
                putPrices(jsonBuilder, furniture, false)

                // Weights are rounded to three decimals with half-even rounding before becoming a
                // double; for example, 12.3455 becomes 12.346 and 12.3445 becomes 12.344. "weight"
                // is the furniture alone, "total_weight" is the whole configuration, and each is
                // omitted when null.
                configuration.furniture().weight()?.run {
                    jsonBuilder.put("weight", setScale(3, RoundingMode.HALF_EVEN).toDouble())
                }

                configuration.weight()?.run {
                    jsonBuilder.put("total_weight", setScale(3, RoundingMode.HALF_EVEN).toDouble())
                }

                // The same target list feeds both arrays, and the two predicates are complementary
                // on isForShades, so each target can appear in at most one of them. Shades are
                // resolved against configuration.shades() and accessories against
                // configuration.accessories().
                val configurableTargets = configuration.targets.allTargets()

                jsonBuilder.putJsonArray("shades") { addParts(this, configurableTargets, configuration.shades()) { target -> target.isForShades } }

                jsonBuilder.putJsonArray("accessories") {
                    addParts(
                        this,
                        configurableTargets,
                        configuration.accessories()
                    ) { target -> !target.isForShades }
                }

                // Family and subfamily are written here only for non-modular products; writeModule
                // writes them per module.
                if (summaryParameters.isForGenericQuote) {
                    jsonBuilder.put("family", furniture.family())
                    jsonBuilder.put("subfamily", furniture.subfamily())
                }
            }
        }
    }

    /**
     * Describes one module with a fixed quantity of 1. Collection, external references, root
     * details, unit prices, module totals and the part arrays are written in that order. The
     * descriptive fields depend on the root's type: an Accessory root describes itself, and a
     * Structure root is described by the configuration's furniture. A root of any other type gets
     * neither branch, so name, description, photo, unit prices and weight are then absent.
     */
    private fun writeModule(configuration: Configuration, module: ModuleManager): JsonObject {
        return buildJsonObject {
            val moduleObjectBuilder = this
            val modifiable = module.moduleRootModifiable() // Base content of the module (either furniture or accessory).
            val furniture = configuration.furniture() // The currently-selected structure.

            moduleObjectBuilder.put("reference", modifiable.reference())
            moduleObjectBuilder.put("quantity", 1)
            putCollection(moduleObjectBuilder, configuration.collection())

            // An Accessory root supplies its own selected-option reference; any other root falls
            // back to the furniture's. The module's own optionables become the extra references.
            val optionable = if (modifiable is Accessory) modifiable else furniture
            val moduleOptionables = module.optionablesOfModule()
            putExternalReferences(moduleObjectBuilder, optionable, moduleOptionables)
            if (modifiable is Accessory) {
                moduleObjectBuilder.put("name", modifiable.name())
                if (summaryParameters.isForGenericQuote) {
                    moduleObjectBuilder.put("external_name", modifiable.externalName())
                }
                // A missing accessory description becomes an empty string, and photo_url is
                // omitted when there is no photo.
                moduleObjectBuilder.put("description", modifiable.description() ?: "")
                modifiable.photo()?.let { photo: Photo -> moduleObjectBuilder.put("photo_url", photo.url()) }

                putPrices(moduleObjectBuilder, modifiable, false)

                modifiable.weight()?.run {
                    moduleObjectBuilder.put("weight", setScale(3, RoundingMode.HALF_EVEN).toDouble())
                }
            } else if (modifiable is Structure) {
                // For a Structure root, name, description, photo, unit prices and weight all come
                // from the configuration's furniture rather than from the root itself.
                moduleObjectBuilder.put("name", furniture.name())
                if (summaryParameters.isForGenericQuote) {
                    moduleObjectBuilder.put("external_name", furniture.externalName())
                }
                moduleObjectBuilder.put("description", furniture.description())
                furniture.mainPhoto()?.let { url -> moduleObjectBuilder.put("photo_url", url) }

                putPrices(moduleObjectBuilder, furniture, false)

                furniture.weight()?.run {
                    moduleObjectBuilder.put("weight", setScale(3, RoundingMode.HALF_EVEN).toDouble())
                }
            }

            // Module totals use perQuantity true, so they add total_* keys next to the root's
            // unit_* keys without overwriting them.
            putPrices(moduleObjectBuilder, module, true)

            // The module's total weight is rounded to three decimals, half-even, and omitted when
            // null.
            module.weight()?.run {
                moduleObjectBuilder.put("total_weight", setScale(3, RoundingMode.HALF_EVEN).toDouble())
            }

            // Only targets of this module's modifiables are considered. Passing false excludes
            // modular assembly locations and modular accessories from the module's accessories
            // array.
            val moduleConfigurableTargets = configuration.targets.allTargets(module.modifiablesOfModule())
            moduleObjectBuilder.putJsonArray("accessories") {
                addParts(
                    this,
                    moduleConfigurableTargets,
                    configuration.accessories(),
                    false
                ) { target -> !target.isForShades }
            }

            // The root's self-replacement targets are appended after the accessories array has
            // been written, so they take part only in the shades pass. That pass keeps the default
            // includeModularLocations of true. addAll requires allTargets to return a mutable
            // list.
            val moduleShadeTargets = configuration.targets.selfReplacementTargets(module.moduleRootModifiable())
            moduleConfigurableTargets.addAll(moduleShadeTargets)
            moduleObjectBuilder.putJsonArray("shades") {
                addParts(
                    this,
                    moduleConfigurableTargets,
                    configuration.shades()
                ) { target -> target.isForShades }
            }

            // For generic quotes, add family and subfamily
            if (summaryParameters.isForGenericQuote) {
                // Family and subfamily come from an Accessory root, or otherwise from the
                // furniture.
                moduleObjectBuilder.put("family", if (modifiable is Accessory) modifiable.family() else furniture.family())
                moduleObjectBuilder.put("subfamily", if (modifiable is Accessory) modifiable.subFamily() else furniture.subfamily())
            }
        }
    }

    /**
     * Writes one part entry: its identity, unit prices, categories, optional weight, quantity and
     * a hint about where it sits. Prices always use perQuantity false, so part entries carry only
     * unit_* keys.
     */
    private fun writePart(part: BasePart<*, *>, extraParts: List<BasePart<*, *>>): JsonObject {
        return buildJsonObject {
            val partObject = this
            partObject.put("reference", part.reference())
            partObject.put("name", part.name())
            partObject.put("description", part.description())
            part.photo()?.let { photo: Photo -> partObject.put("photo_url", photo.url()) }

            putPrices(partObject, part, false)
            // "price_categories" is always present, and it is an empty array when the part has no
            // categories.
            partObject.putJsonArray("price_categories") {
                for (category in part.categories()) {
                    add(category)
                }
            }

            // Only Weightable parts can report a weight. It is rounded to three decimals and
            // omitted when null.
            if (part is Weightable) {
                part.weight()?.run {
                    partObject.put("weight", setScale(3, RoundingMode.HALF_EVEN).toDouble())
                }
            }

            // The quantity counts the written part plus the extra instances addParts grouped with
            // it; for example, two extras give 3.
            partObject.put("quantity", extraParts.size + 1)

            // Give a hint about the location of the part:
            val parentTarget = part.parentTarget<BaseTarget>()
            // target_name is written only when the part has a parent target, and "targets" also
            // requires configTargets to be non-null.
            if (parentTarget != null) {
                partObject.put("target_name", parentTarget.name())
                val configTargets = parentTarget.configTargets()
                if (configTargets != null) {
                    partObject.putJsonArray("targets") {
                        for (target in configTargets) {
                            add(target)
                        }
                    }
                }
            }
            // For generic quotes, overridable falls back to false when there is no parent target,
            // so the key is always present.
            if (summaryParameters.isForGenericQuote) {
                partObject.put("external_name", part.externalName())
                partObject.put("family", part.family())
                partObject.put("subfamily", part.subFamily())
                partObject.put("overridable", if (parentTarget != null) parentTarget.overridable() else false)
            }
        }
    }

    /**
     * Generates the JSON summary of given configurations.
     *
     *
     * Optional methods are used to separate the results from each configuration.
     *
     * @param jsonBuilder JSONObjectBuilder.
     */
    internal fun generateSummary(jsonBuilder: JsonObjectBuilder) {
        // One CurrencyValidator is created per call and used for every configuration in the loop.
        // Whatever validateCurrency returns becomes that product's currency key.
        jsonBuilder.putJsonArray("products") {
            val currencyValidator = CurrencyValidator(true)

            for ((configuration, quantity) in summaryParameters.configurationsWithQuantity) {
                // The hooks run around each configuration in list order. There is no try/finally,
                // so afterEach is skipped if validation or writing throws.
                summaryParameters.beforeEach?.invoke()

                val currency = currencyValidator.validateCurrency(configuration)
                add(writeConfiguration(configuration, quantity, currency))

                summaryParameters.afterEach?.invoke()
            }
        }
    }

    /**
     * Parameters of the generated JSON summary.
     */
    internal class SummaryParameters {
        /**
         * List of Configuration with quantity to summarize.
         */
        internal val configurationsWithQuantity: MutableList<Pair<Configuration, Int>> = ArrayList()

        /**
         * If `true` produces a JSON summary intended for generic quotes.
         */
        var isForGenericQuote = false

        /**
         * Occurs before summarizing each configuration.
         */
        var beforeEach: (() -> Unit)? = null

        /**
         * Occurs after summarizing each configuration.
         */
        var afterEach: (() -> Unit)? = null

        /**
         * Adds each configuration with quantity 1. Entries are appended rather than replaced, so
         * repeated calls, or mixing with setConfigurationsWithQuantity, accumulate entries, and
         * duplicates are summarized once per entry.
         */
        fun setConfigurations(configurations: List<Configuration>) {
            for (configuration in configurations) {
                configurationsWithQuantity.add(Pair(configuration, 1))
            }
        }

        /**
         * Appends the pairs as given. Quantities are not checked here, so zero or negative values
         * are written unchanged as "quantity".
         */
        fun setConfigurationsWithQuantity(configurations: List<Pair<Configuration, Int>>) {
            configurationsWithQuantity.addAll(configurations)
        }
    }

    companion object {
        /** Writes an amount rounded to cents. */
        private fun putBigDecimal(jsonObjectBuilder: JsonObjectBuilder, key: String, value: java.math.BigDecimal) {
            // Amounts are rounded to cents with half-even rounding; for example, 10.125 becomes
            // 10.12 and 10.135 becomes 10.14. The result is then converted to a double.
            jsonObjectBuilder.put(key, value.setScale(2, RoundingMode.HALF_EVEN).toDouble())
        }

        /**
         * The with-tax prices of a priceable whose display modes are set: totals when perQuantity,
         * else unit prices and the ecomobilier code.
         */
        @JvmStatic
        fun putItPrices(perQuantity: Boolean, jsonObjectBuilder: JsonObjectBuilder, configuredPriceable: Priceable): JsonObjectBuilder {
            // price() is asserted non-null with !!, so a priceable without a price throws
            // NullPointerException and ends the whole summary. Ecotax and ecomobilier are rounded
            // the same way. Only the unit branch writes ecomobilier_code, which is an empty string
            // when null.
            if (perQuantity) {
                putBigDecimal(jsonObjectBuilder, "total_price_it", configuredPriceable.price()!!)
                putBigDecimal(jsonObjectBuilder, "total_ecotax_it", configuredPriceable.ecotax())
                putBigDecimal(jsonObjectBuilder, "total_ecomobilier_it", configuredPriceable.ecomobilier())
            } else {
                putBigDecimal(jsonObjectBuilder, "unit_price_it", configuredPriceable.price()!!)
                putBigDecimal(jsonObjectBuilder, "unit_ecotax_it", configuredPriceable.ecotax())
                putBigDecimal(jsonObjectBuilder, "unit_ecomobilier_it", configuredPriceable.ecomobilier())
                jsonObjectBuilder.put("ecomobilier_code", configuredPriceable.ecomobilierCode() ?: "")
            }
            return jsonObjectBuilder
        }

        /** The with-tax price, eco taxes included. */
        @JvmStatic
        fun putEcoItPrice(perQuantity: Boolean, jsonObjectBuilder: JsonObjectBuilder, configuredPriceable: Priceable): JsonObjectBuilder {
            // Writes a single key holding price() from the priceable as putPrices configured it,
            // with both display modes INCLUDED. It is rounded to cents inline, the same way
            // putBigDecimal rounds.
            if (perQuantity) {
                jsonObjectBuilder.put(
                    "total_price_with_eco_it",
                    configuredPriceable.price()!!.setScale(2, RoundingMode.HALF_EVEN).toDouble()
                )
            } else {
                jsonObjectBuilder.put(
                    "unit_price_with_eco_it",
                    configuredPriceable.price()!!.setScale(2, RoundingMode.HALF_EVEN).toDouble()
                )
            }
            return jsonObjectBuilder
        }

        /** The prices without tax. */
        @JvmStatic
        fun putNtPrices(perQuantity: Boolean, jsonObjectBuilder: JsonObjectBuilder, configuredPriceable: Priceable): JsonObjectBuilder {
            // Has the same shape as putItPrices but with nt suffixes. It writes no
            // ecomobilier_code, which only the with-tax pass produces.
            if (perQuantity) {
                putBigDecimal(jsonObjectBuilder, "total_price_nt", configuredPriceable.price()!!)
                putBigDecimal(jsonObjectBuilder, "total_ecotax_nt", configuredPriceable.ecotax())
                putBigDecimal(jsonObjectBuilder, "total_ecomobilier_nt", configuredPriceable.ecomobilier())
            } else {
                putBigDecimal(jsonObjectBuilder, "unit_price_nt", configuredPriceable.price()!!)
                putBigDecimal(jsonObjectBuilder, "unit_ecotax_nt", configuredPriceable.ecotax())
                putBigDecimal(jsonObjectBuilder, "unit_ecomobilier_nt", configuredPriceable.ecomobilier())
            }
            return jsonObjectBuilder
        }

        /** The price without tax, eco taxes included. */
        @JvmStatic
        fun putEcoNtPrice(perQuantity: Boolean, jsonObjectBuilder: JsonObjectBuilder, configuredPriceable: Priceable): JsonObjectBuilder {
            // The without-tax counterpart of putEcoItPrice. It reads price() under WITHOUT_TAX
            // with both display modes INCLUDED.
            if (perQuantity) {
                jsonObjectBuilder.put(
                    "total_price_with_eco_nt",
                    configuredPriceable.price()!!.setScale(2, RoundingMode.HALF_EVEN).toDouble()
                )
            } else {
                jsonObjectBuilder.put(
                    "unit_price_with_eco_nt",
                    configuredPriceable.price()!!.setScale(2, RoundingMode.HALF_EVEN).toDouble()
                )
            }
            return jsonObjectBuilder
        }

        /**
         * Generates the JSON summary of given configurations.
         *
         * @param jsonObjectBuilder JSONObjectBuilder.
         * @param summaryParameters Non-null SummaryParameters.
         */
        fun summaryOf(jsonObjectBuilder: JsonObjectBuilder, summaryParameters: SummaryParameters) {
            // Writes into the caller's builder, so "products" sits beside any keys the caller has
            // already put; an existing "products" key would be overwritten.
            ConfigurationSummary(summaryParameters).generateSummary(jsonObjectBuilder)
        }

        /**
         * Generates the JSON summary of given configurations.
         *
         * @param summaryParameters Non-null SummaryParameters.
         * @return Non-null summary of given configurations.
         */
        fun summaryOf(summaryParameters: SummaryParameters): JsonObject {
            // This standalone variant returns a fresh object whose only key is "products".
            return buildJsonObject {
                ConfigurationSummary(summaryParameters).generateSummary(this)
            }
        }
    }
}
