/*
 * Exports every configuration produced for a controller into output folders. All configurations
 * are first added to the owner's remainingConfigurations, and that collection is then drained one
 * item at a time. Each item becomes the current configuration, and its ConfigurationExport items
 * are written as a data file, copied files and numbered photos. A failure on one configuration is
 * logged and the loop goes on to the next. Once the collection is empty, finishScript runs, and
 * any error outside the per-item try goes to reportError.
 */
package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ConfigurationExport
import app.configurator3.ConfiguratorController
import kotlinx.coroutines.flow.toList
import app.configurator.ScreenshotNamer
import app.files.FileCache
import java.io.File

internal suspend fun ConfiguratorScriptsImpl.exportConfig(
	controller: ConfiguratorController,
	options: ConfiguratorScriptsImpl.DriverScope
) {
	try {
		val configurations = configurations(controller, options).toList()
		// The loop drains the whole collection, so configurations already queued before this call
		// are exported too.
		remainingConfigurations.addAll(configurations)
		remainingConfigurations.let { pending: MutableCollection<Configuration> ->

			val iterator = pending.iterator()
			while (iterator.hasNext()) {
				logRemaining()
				val configurationToLoad: Configuration = iterator.next()
				iterator.remove()
				configuration = configurationToLoad
				println("TalrerelScripts : Exporting furniture ${describeItem()}")

				try {
					val structure = configurationToLoad.structure()
					requireNotNull(structure) { "No structure available : cannot export configuration." }
					val isAccessoriesExport = (
						options.forLevel1Accessories
							|| options.forAccessories
							|| options.forModulesPairing
					)
					// Possibilities exports use the shades text. Accessory exports use the
					// internal reference of the first accessory on parent -1, or null when there
					// is none. All other exports use null.
					val possibilityRef: String? = when {
						options.forPossibilities -> ScreenshotNamer.shadesText(configurationToLoad)
						isAccessoriesExport -> configurationToLoad
							.accessoriesOnParent(-1L)
							.firstOrNull()
							?.internalReference()
						else -> null
					}
					ConfigurationExport.exportDataFor(
						configurationToLoad,
						possibilityRef,
						this.getEmptyModelPath(),
						isAccessoriesExport
					)
						.onEach { data: ConfigurationExport.ExportItem ->

							data.folder
								.let(FileCache::createOutputFolder)
								.let { folder: File ->

									Model
										.files()
										.writeStringToFile(
											File(folder, data.fileName).absolutePath,
											data.fileContent()
										)
									data.files.onEach { file: String ->

										val fileName = File(file).name
										val sourceFile = File(file)
										val destinationFile = File(folder, fileName)
										// Overwrite is true, so files left by an earlier export
										// are replaced.
										sourceFile.copyTo(destinationFile, true)
									}
									if (data.hasPhotos()) {

										val photosFolder = data.photosFolder
											.let(FileCache::createOutputFolder)
										data.photos.forEachIndexed { fileId: Int, file: String ->

											// Extension after the last dot, empty when that dot lies before the last separator
											var extensionIndex = file.lastIndexOf('.')
											if (maxOf(file.lastIndexOf('/'), file.lastIndexOf('\\')) > extensionIndex) {
												extensionIndex = -1
											}
											val extension =
												if (extensionIndex == -1) "" else file.substring(extensionIndex + 1)
											val sourceFile = File(file)
											val destinationFile =
												File(photosFolder, "$fileId.$extension")
											sourceFile.copyTo(destinationFile, true)
										}
									}
								}
						}
				} catch (exception: Exception) {
					logError(exception)
				}
			}
		}
		finishScript(controller)
	} catch (ex: Throwable) {
		reportError(controller, ex)
	}
}
