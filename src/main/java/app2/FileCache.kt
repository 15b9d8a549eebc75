/*
 * Serves files under the app's internal files directory, creating that directory before the base
 * provider receives it. delete removes a path with a recursive shell remove. Two drainer threads
 * read the process output while it runs. If anything throws, delete reports the exception and
 * falls back to the base provider's delete. clearFileCache empties the internal cache directory
 * and, when present, the external one through Model.files().
 */
package app2

import android.content.Context
import app.data.row.DataLayerRegistry
import app.download.DownloadPolicyRegistry
import app.files.BaseFileProvider
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.objects.server.Document
import diagnostics2.ErrorReport
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Android implementation of [BaseFileProvider], rooted at the app's files directory.
 */
open class FileCache(
    val context: Context,
) : BaseFileProvider(
        rootDirectory =
            getFilesDirectory(context).also { directory ->
                if (!directory.exists()) {
                    directory.mkdirs()
                }
            },
    ) {
    // A path that does not exist returns at once. The path reaches the script as $1, with "--"
    // taking $0, so spaces or quotes in it cannot change the command.
    final override fun delete(file: String) {
        val fileToDelete = File(file)
        if (!fileToDelete.exists()) return

        val runtime = Runtime.getRuntime()
        try {
            val proc = runtime.exec(arrayOf("sh", "-c", "rm -r \"\$1\"", "--", file))
            try {
                // Both output streams are read while waiting, because a process whose pipe fills
                // up blocks and waitFor would never return. Joining afterwards lets the readers
                // finish before the streams are closed.
                val errDrainer = StreamDrainer(proc.errorStream).also { it.start() }
                val outDrainer = StreamDrainer(proc.inputStream).also { it.start() }
                proc.waitFor()
                errDrainer.join()
                outDrainer.join()
            } finally {
                try { proc.outputStream.close() } catch (ignored: IOException) {}
                try { proc.errorStream.close() } catch (ignored: IOException) {}
                try { proc.inputStream.close() } catch (ignored: IOException) {}
                proc.destroy()
            }
        } catch (e: Exception) {
            ErrorReport.writer.withThrowable(e).report.send()
            super.delete(file)
        }
    }

    // With no registered policy, a real download is assumed to be needed.
    final override fun needsRealDownload(): Boolean {
        val policy = DownloadPolicyRegistry.policy
        return policy?.needsRealDownload() ?: true
    }

    override fun clearFileCache() {
        Model.files().delete(context.cacheDir.absolutePath)
        context.externalCacheDir?.let { Model.files().delete(it.absolutePath) }
    }

    // Asks for a one-id list and takes the first result. If nothing is found, the cast of null to
    // Document throws.
    final override fun documentForId(docId: Long): Document =
        DataLayerRegistry.documentData
                .documentForKey(listOf(docId))
                .firstOrNull() as Document

    // Reads and discards lines until end of stream; an IOException ends the thread after printing
    // its stack trace.
    class StreamDrainer(val stream: InputStream) : Thread() {
        override fun run() {
            try {
                val reader = BufferedReader(InputStreamReader(stream))
                while (reader.readLine() != null) Unit
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        fun getFilesDirectory(context: Context): File = context.filesDir
    }
}
