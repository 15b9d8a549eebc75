/*
 * Builds a possibilities report for each configuration emitted into it and appends the report as
 * CSV to the owner's report stream. For each configuration, a GeneratorContract with the accessory
 * mode ALL_LOCATIONS feeds ConfigurationGenerator. The generated output is mapped by
 * MappedReportFlow and reduced with ReportMergeFunction into a single report.
 */
package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ConfigurationReport
import app.configuration.creation.QuadenixConfigurationCreator
import app.contract.GeneratorContract
import app.generator.ConfigurationGenerator
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.reduce

internal class ReportCollector<T>(
	private val scope: ConfiguratorScriptsImpl.DriverScope,
	private val owner: ConfiguratorScriptsImpl,
	private val detailed: Boolean
) : FlowCollector<Configuration> {
	override suspend fun emit(value: Configuration) {
		val configuration = value
		val catalogId = configuration.requireCatalog().id
		val furnitureInternalReference =
			configuration.furniture().internalReference()

		val settings = GeneratorContract(
			catalogId,
			furnitureInternalReference,
			configuration,
			GeneratorContract.Type.POSSIBILITIES,
			QuadenixConfigurationCreator.alternateInstance(),
			QuadenixConfigurationCreator.defaultInstance()
		)
		// The accessory mode is set before ConfigurationGenerator is built from these settings.
		settings.applyAccessoryMode(GeneratorContract.AccessoryMode.ALL_LOCATIONS)

		// The flow reduce throws NoSuchElementException on an empty flow, so a configuration that
		// generates nothing makes this emit fail.
		ConfiguratorScriptsImpl.MappedReportFlow(
			ConfigurationGenerator(settings).generate(),
			this@ReportCollector.scope,
			this@ReportCollector.detailed
		)
			.reduce { report, next -> ConfiguratorScriptsImpl.ReportMergeFunction(report, next) }
			.let { ConfigurationReport.toCSV(
				it,
				this@ReportCollector.scope.isDetailed,
				this@ReportCollector.owner.reportStream == null,
				this@ReportCollector.detailed
			) }
			.let<String, Unit> { this@ReportCollector.owner.reportStream!!.append(it) }
	}
}
