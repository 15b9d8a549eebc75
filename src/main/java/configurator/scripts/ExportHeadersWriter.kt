package configurator.scripts

import com.talrerel.quadenix.core.model.application.FileStream
import coroutines.l0_2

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
				l0_2.u(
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
				l0_2.u(listOf("furniture_id", "configuration_reference", "configuration_id"))
			)
		}
	}
}
