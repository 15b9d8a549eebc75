package configurator.scripts

import com.talrerel.quadenix.core.model.application.FileStream
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
	* Writes the dimensions checker in a string and appends it to the report.
	*
	* @param configuration
	*   The configuration on which to operate.
	*/
internal class DimensionsCheckWriter(
	private val configuration: Configuration
) : (FileStream) -> Unit {
	/**
		* Writes the dimensions checker in a string and appends it to the report.
		*
		* @param report
		* The report on which to append the dimensions checker.
		*/
	override fun invoke(report: FileStream) {
		// Updating the stream
		report.append(
			"""
			####### Dimensions checker #######
			
			Server measurement system : ${
				configuration
					.requireCatalog()
					.measurementSystem()
					.serverValue()
			}
			
			Error max : ${10.toFloat()}/100
			
			
		""".trimIndent()
		)
	}
}
