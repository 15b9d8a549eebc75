package scripts

import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ConfigurationReport
import com.talrerel.quadenix.core.model.objects.server.Furniture
import app.configuration.creation.QuadenixConfigurationCreator
import app.functional.BiFunction
import generation.ConfigurationGenerator
import generation.GenerationRequest
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class ConfiguratorScriptsImpl {

    // Generates possibilities; the filter level and shade level follow the captured flags.
    class ConfigurationsGeneratorPossibilities(
        filtersEnabled: Ref.BooleanRef,
        simplestFilter: Ref.BooleanRef,
        combinatoricsFilter: Ref.BooleanRef,
        shadesEnabled: Ref.BooleanRef,
        shadeCombinatoric: Ref.BooleanRef,
        val owner: ConfiguratorScriptsImpl,
        val subjects: Ref.ObjectRef<List<String>>,
        val updateImages: Ref.BooleanRef,
        val updateContents: Ref.BooleanRef,
        val secondFilter: Ref.ObjectRef<List<String>>,
        val thirdFilter: Ref.ObjectRef<List<String>>,
        val fourthFilter: Ref.ObjectRef<List<String>>
    ) {
        /**
         * These are shared Ref cells read through element on each invoke, so a flag changed after
         * construction applies to the next generation.
         */
        val filtersEnabled: Ref.BooleanRef
        val simplestFilter: Ref.BooleanRef
        val combinatoricsFilter: Ref.BooleanRef
        val shadesEnabled: Ref.BooleanRef
        val shadeCombinatoric: Ref.BooleanRef

        suspend operator fun invoke(configuration: Configuration, furniture: Furniture): List<Configuration> {
            val generationRequest: GenerationRequest = GenerationRequest(
                `furniture`.catalog().id, `furniture`.internalReference(), `configuration`,
                GenerationRequest.Kind.POSSIBILITIES,
                QuadenixConfigurationCreator.Companion.alternateInstance(),
                QuadenixConfigurationCreator.Companion.defaultInstance()
            )
            // The first matching branch wins, and every branch except NONE needs filtersEnabled.
            // With filters, simplest and combinatorics all on, the level is SIMPLEST. With filters
            // on and both sub-flags off, it is ALL_LOCATIONS. With filters off, it is NONE
            // whatever the sub-flags say.
            generationRequest.setFilterLevel(
                if (filtersEnabled.element && this.simplestFilter.element) GenerationRequest.FilterLevel.SIMPLEST else if (filtersEnabled.element && this.combinatoricsFilter.element) GenerationRequest.FilterLevel.COMBINATORICS else if (filtersEnabled.element && !this.combinatoricsFilter.element) GenerationRequest.FilterLevel.ALL_LOCATIONS else GenerationRequest.FilterLevel.NONE
            )
            // With shades enabled, shadeCombinatoric chooses COMBINATORICS over SIMPLEST. With
            // shades off, it is always NONE.
            generationRequest.setShadeLevel(
                if (shadesEnabled.element && this.shadeCombinatoric.element) GenerationRequest.ShadeLevel.COMBINATORICS else if (shadesEnabled.element && !this.shadeCombinatoric.element) GenerationRequest.ShadeLevel.SIMPLEST else GenerationRequest.ShadeLevel.NONE
            )
            // This runs after both levels are set and before generate, so request changes made
            // here are not overwritten by the level setters.
            this.owner.`applyFilters`(
                generationRequest,
                subjects.element,
                updateImages.element,
                updateContents.element,
                this.secondFilter.element,
                this.thirdFilter.element,
                this.fourthFilter.element
            )
            return ConfigurationGenerator.generate(generationRequest)
        }

        init {
            this.filtersEnabled = filtersEnabled
            this.simplestFilter = simplestFilter
            this.combinatoricsFilter = combinatoricsFilter
            this.shadesEnabled = shadesEnabled
            this.shadeCombinatoric = shadeCombinatoric
        }
    }

    // Generates accessories with the simplest filter level.
    class ConfigurationsGeneratorAccessories(
        simplestShades: Ref.BooleanRef,
        val owner: ConfiguratorScriptsImpl,
        val subjects: Ref.ObjectRef<List<String>>,
        val updateImages: Ref.BooleanRef,
        val updateContents: Ref.BooleanRef,
        val secondFilter: Ref.ObjectRef<List<String>>,
        val thirdFilter: Ref.ObjectRef<List<String>>,
        val fourthFilter: Ref.ObjectRef<List<String>>
    ) {
        val simplestShades: Ref.BooleanRef

        suspend operator fun invoke(configuration: Configuration, furniture: Furniture): List<Configuration> {
            val generationRequest: GenerationRequest = GenerationRequest(
                `furniture`.catalog().id, `furniture`.internalReference(), `configuration`,
                GenerationRequest.Kind.ACCESSORIES,
                QuadenixConfigurationCreator.Companion.alternateInstance(),
                QuadenixConfigurationCreator.Companion.defaultInstance()
            )
            // Accessories always use the SIMPLEST filter level whatever the possibilities flags
            // are. Only the shade level follows simplestShades.
            generationRequest.setFilterLevel(GenerationRequest.FilterLevel.SIMPLEST)
            generationRequest.setShadeLevel(
                if (simplestShades.element) GenerationRequest.ShadeLevel.SIMPLEST else GenerationRequest.ShadeLevel.NONE
            )
            this.owner.`applyFilters`(
                generationRequest,
                subjects.element,
                updateImages.element,
                updateContents.element,
                this.secondFilter.element,
                this.thirdFilter.element,
                this.fourthFilter.element
            )
            return ConfigurationGenerator.generate(generationRequest)
        }

        init {
            this.simplestShades = simplestShades
        }
    }

    // Generates module pairings with the simplest filter level.
    class ConfigurationsGeneratorModules(
        simplestShades: Ref.BooleanRef,
        val owner: ConfiguratorScriptsImpl,
        val subjects: Ref.ObjectRef<List<String>>,
        val updateImages: Ref.BooleanRef,
        val updateContents: Ref.BooleanRef,
        val secondFilter: Ref.ObjectRef<List<String>>,
        val thirdFilter: Ref.ObjectRef<List<String>>,
        val fourthFilter: Ref.ObjectRef<List<String>>
    ) {
        val simplestShades: Ref.BooleanRef

        suspend operator fun invoke(configuration: Configuration, furniture: Furniture): List<Configuration> {
            val generationRequest: GenerationRequest = GenerationRequest(
                `furniture`.catalog().id,
                `furniture`.internalReference(),
                `configuration`,
                GenerationRequest.Kind.MODULES_PAIRING,
                QuadenixConfigurationCreator.Companion.alternateInstance(),
                QuadenixConfigurationCreator.Companion.defaultInstance()
            )
            // Module pairings use the same fixed SIMPLEST filter level as accessories. Only the
            // shade level is configurable.
            generationRequest.setFilterLevel(GenerationRequest.FilterLevel.SIMPLEST)
            generationRequest.setShadeLevel(
                if (simplestShades.element) GenerationRequest.ShadeLevel.SIMPLEST else GenerationRequest.ShadeLevel.NONE
            )
            this.owner.`applyFilters`(
                generationRequest,
                subjects.element,
                updateImages.element,
                updateContents.element,
                this.secondFilter.element,
                this.thirdFilter.element,
                this.fourthFilter.element
            )
            return ConfigurationGenerator.generate(generationRequest)
        }

        init {
            this.simplestShades = simplestShades
        }
    }

    // Generates themes without any filter or shade level.
    object ConfigurationsGeneratorThemes {
        /**
         * Themes skip applyFilters and the level setters, so subjects, the update flags and the
         * extra filters never reach this request.
         */
        suspend operator fun invoke(configuration: Configuration, furniture: Furniture): List<Configuration> {
            return ConfigurationGenerator.generate(
                GenerationRequest(
                    `furniture`.catalog().id, `furniture`.internalReference(), `configuration`,
                    GenerationRequest.Kind.THEMES,
                    QuadenixConfigurationCreator.Companion.alternateInstance(),
                    QuadenixConfigurationCreator.Companion.defaultInstance()
                )
            )
        }
    }

    // Maps each configuration of the source flow to its report.
    class MappedReportFlow(
        val source: Flow<Configuration>,
        val options: ReportOptions,
        val skipDeltas: Boolean
    ) :
        Flow<ConfigurationReport> {
        @InternalCoroutinesApi
        override suspend fun collect(collector: FlowCollector<ConfigurationReport>) {
            // Every collect wraps the downstream in a new collector and collects the source again.
            // Each collection therefore regenerates every report.
            source.collect(ReportMappingCollector(collector, options, skipDeltas))
        }
    }

    class ReportMappingCollector(
        val downstream: FlowCollector<ConfigurationReport>,
        val options: ReportOptions,
        val skipDeltas: Boolean
    ) :
        FlowCollector<Configuration> {

        /**
         * Exactly one report is built and emitted per incoming configuration, in source order.
         */
        override suspend fun emit(value: Configuration) {
            val configuration: Configuration = value
            val report = ConfigurationReport(configuration)
            // Only detailed reports get the accessory and shade combiners. skipDeltas is passed
            // through in both cases.
            if (options.isDetailed()) {
                report.generateData(AccessoriesReportCombiner, ShadesReportCombiner, skipDeltas)
            } else {
                report.generateData(null, null, skipDeltas)
            }
            downstream.emit(report)
        }
    }

    /**
     * Adapter that lets generateData call getPartPossibilities per part instance in detailed
     * reports.
     */
    object AccessoriesReportCombiner : BiFunction<Configuration, PartInstance, Any?> {
        override fun apply(configuration: Configuration, instance: PartInstance): Any? {
            return getPartPossibilities(configuration, instance)
        }
    }

    /**
     * Adapter that lets generateData call getShadeChoices per part instance in detailed reports.
     */
    object ShadesReportCombiner : BiFunction<Configuration, PartInstance, Any?> {
        override fun apply(configuration: Configuration, instance: PartInstance): Any? {
            return getShadeChoices(configuration, instance)
        }
    }

    object ReportMergeFunction {
        suspend operator fun invoke(report: ConfigurationReport, possibilitiesReport: ConfigurationReport): ConfigurationReport {
            // The first report is changed in place, and that same instance is returned rather than
            // a new report.
            report.merge(possibilitiesReport)
            return report
        }
    }
}
