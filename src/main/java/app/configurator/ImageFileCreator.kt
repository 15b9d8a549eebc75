/*
 * Writes a screenshot request's pixmap to a file and returns that file. Project screenshots go to
 * the project screenshot directory under a generated JPG name; any other type takes its name and
 * directory from ScreenshotNamer.
 */
package app.configurator

import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings
import app.files.FileCache
import app.util.DateUtils
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import java.io.File

object ImageFileCreator : (ScreenshotNamer.ScreenshotRequest) -> File {
    override fun invoke(request: ScreenshotNamer.ScreenshotRequest): File {
        val context = try { when {
            request.options.type.isProjectScreenshot -> AppController.fileExporter().exportFile(
                    request.pixmap,
                    FileCache.directoryFor(DirectoryType.PROJECT_SCREENSHOT),
                    DateUtils.generateJpgName(),
                    true,
            );

            else -> request.run {
                val (name, saveDirectory) = ScreenshotNamer.screenshotNames(
                        request.options.type,
                        request.configuration,
                        request.exportConfiguration,
                        request.naming,
                        request.resultDirectory,
                        request.outputName,
                );
                AppController.fileExporter().createExportFile(pixmap, name, saveDirectory);
            }
        } } finally {
            // Runs on success and failure alike, so the pixmap is unusable after invoke and the
            // exporter must be done with it before returning.
            request.pixmap.dispose();
        }
        return context;
    }
}
