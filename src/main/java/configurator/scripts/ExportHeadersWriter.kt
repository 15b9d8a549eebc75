package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import com.talrerel.quadenix.core.model.application.FileStream
import coroutines.ExceptionUtils

/**
	* Writes the export headers in a string and appends it to the report.
	*
	* @param options
	*   The driver options to adapt the generated headers.
	*/
internal class ExportHeadersWriter(
	private val options: ConfiguratorScriptsImpl.DriverScope
) : (FileStream) -> Unit {
	/**
		* Writes the export headers in a string and appends it to the report.
		*
		* @param stream
		* The report stream on which to append the headers.
		*/
	override fun invoke(stream: FileStream) {
		// Theme exports get a seven-column header. All other exports get three columns:
		// furniture_id, configuration_reference and configuration_id.
		if (this.options.forThemes) {
			stream.append(
				ExceptionUtils.joinToLine(
					listOf(
						"Inspi reference",
						"Client reference",
						"Product name",
						"Theme id",
						"Theme name",
						"Theme photo",
						"Configuration ID"
					)
				)
			)
		} else {
			stream.append(
				ExceptionUtils.joinToLine(listOf("furniture_id", "configuration_reference", "configuration_id"))
			)
		}
	}
}
