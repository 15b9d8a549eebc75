/*
 * Maps each upstream PageData to an EditorResult. It exports the value's style as a mask file and
 * pairs the file's absolute path with the value's text.
 */
package app.results

import app.configurator2.AppController
import app.files.FileCache
import app.page.PageData
import app.results.model.EditorResult
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import kotlinx.coroutines.flow.FlowCollector

class EditorResultsEmitter<T>(private val collector: FlowCollector<EditorResult>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not a PageData throws ClassCastException here.
        val data: PageData = value as PageData
        val path = AppController.settings
            .exportFile(data.style, FileCache.directoryFor(DirectoryType.USER_CAPTURE_MASK), BaseCapture.captureFileName(), false)
            .absolutePath
        // The result is emitted only after the export has returned its file.
        collector.emit(EditorResult(path, data.text))
    }
}
