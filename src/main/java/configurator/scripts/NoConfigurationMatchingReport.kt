/*
 * Builds an HTML report of accessories that the configurator cannot use, writes it to the results
 * folder, then shows a toast and finishes the script. The accessories come from
 * DefaultFurnituresLoader and are split into three problem lists. Any exception raised along the
 * way goes to reportError, so finishScript is not called.
 */
package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import app.accessories.DefaultFurnituresLoader
import app.configurator2.AppController
import app.configurator3.ConfiguratorController
import app.data.row.DataLayerRegistry
import app.html.appendHeading3
import com.talrerel.quadenix.core.model.application.Model
import errors.ReportException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * List accessories that cannot be used with configurator because of missing theme,
 * or missing associated structure.
 */
internal class NoConfigurationMatchingReport(
    /** Way to communicate with other script operations. */
    private val controller: ConfiguratorScriptsImpl,
    /** Controller doing the operation. */
    private val operation: ConfiguratorController,
) {
    suspend fun run() {
        try {
            val query = DataLayerRegistry.furnitureData
            // The load runs on Dispatchers.Default, and run then continues on the caller's
            // context.
            val accessories = withContext(Dispatchers.Default) { DefaultFurnituresLoader(query).load() }
            // 2000 is only the initial capacity, and the builder grows as links are appended.
            val document = StringBuilder(2000).apply {
                append(
                    """<!DOCTYPE html>
<html><head>
<meta charset="UTF-8">
</head>
<body>""",
                )
                // ok stays true only when all three lists are empty. For example, two furnitures
                // without structure give one heading, two links and no closing "no problem"
                // heading.
                var ok = true
                if (accessories.withoutStructure.isNotEmpty()) {
                    appendHeading3("Meubles sans structure associee", true)
                    accessories.withoutStructure.forEach { ConfiguratorScriptsImpl.appendFurnitureLink(this, it) }
                    ok = false
                }
                if (accessories.withoutDefaultTheme.isNotEmpty()) {
                    appendHeading3("Meubles sans theme par defaut", true)
                    accessories.withoutDefaultTheme.forEach { ConfiguratorScriptsImpl.appendFurnitureLink(this, it) }
                    ok = false
                }
                if (accessories.themesWithoutColors.isNotEmpty()) {
                    appendHeading3("Themes sans coloris selectionnes", true)
                    accessories.themesWithoutColors.forEach { ConfiguratorScriptsImpl.appendThemeLink(this, it) }
                    ok = false
                }
                if (ok) {
                    appendHeading3("Aucun probleme detecte", true)
                }
                append("</body>\n</html>")
            }.toString()
            var file = File(ConfiguratorScriptsImpl.getResultsPath("Script results.html"))
            // An older report is removed first. If the delete fails, the ReportException is caught
            // below and reported, so no toast is shown.
            if (file.exists() && !file.delete()) {
                throw ReportException("Could not delete old report !")
            }
            Model.files().writeStringToFile(file.absolutePath, document)
            AppController.settings.setToast("Rapport sur la configuration genere !", true)
            controller.finishScript(operation)
        } catch (e: Exception) {
            controller.reportError(operation, e)
        }
    }
}
