/*
 * Implements the FileApp file operations with java.io files under rootDirectory and hands document
 * lookups and downloads to FileCache, which fetches missing files through Model.files().download.
 * Subclasses supply needsRealDownload, which decides whether download sends a GET and writes the
 * body or only sends a HEAD to check the URL. directoryFor maps each directory type to a fixed
 * subfolder of the root and creates it on each call; fileFor builds on it. createZip walks a
 * directory tree and stores each file under its path relative to that directory.
 */
package app.files

import app.error2.CodedException
import app.error2.TypedException
import app.network.HttpClientHolder
import com.google.common.base.Charsets
import com.talrerel.quadenix.core.model.application.FileApp
import com.talrerel.quadenix.core.model.application.FileStream
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.objects.server.Document
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import kotlinx.coroutines.runBlocking
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Base file provider.
 *
 * @param rootDirectory Application root directory where all app related files are, including Scripts.
 */
abstract class BaseFileProvider(
    private val rootDirectory: File,
) : FileApp {
    /**
     * Write a zip with folder and files content to output.
     *
     * @param zip Zip to add directory to.
     * @param folder Folder to add to zip.
     * @param cutLength Paths part length to cut from beginning.
     */
    @Throws(FileNotFoundException::class)
    private fun addDirectoryToZip(
        folder: File,
        cutLength: Int,
        zip: ZipOutputStream,
    ) {
        // listFiles returns null when the folder is missing or is not a directory, so such a
        // folder adds nothing and creates no error.
        val childs = folder.listFiles() ?: return
        childs.forEach {
            when (it.isDirectory) {
                // Recursion keeps the same cutLength, so entry names stay relative to the top
                // folder. Directories get no entries of their own, so empty directories do not
                // appear in the zip.
                true -> addDirectoryToZip(
                    folder = it,
                    zip = zip,
                    cutLength = cutLength,
                )
                else -> {
                    // The entry name is the file path with its first cutLength characters removed.
                    // For example, zipping /data/a gives a cutLength of 8 ("/data/a/"), so
                    // /data/a/b/c.txt is stored as b/c.txt.
                    BufferedInputStream(FileInputStream(it)).use { input ->
                        val entry = ZipEntry(it.path.substring(cutLength))
                        zip.putNextEntry(entry)
                        // Copies with a 1024-byte buffer. The current entry is closed by the next
                        // putNextEntry or when the zip stream closes.
                        input.copyTo(zip, 1024)
                    }
                }
            }
        }
    }

    override fun createZip(
        directory: String,
        outputFile: String,
    ) {
        val outputFileSystem = File(outputFile)
        if (outputFileSystem.exists()) {
            outputFileSystem.delete()
        }
        val folder = File(directory)

        // Closing the stream through use writes the zip's central directory. Without that close
        // the archive cannot be read.
        ZipOutputStream(
            BufferedOutputStream(
                FileOutputStream(outputFile)
            )
        ).use { zipOutputStream ->
            addDirectoryToZip(
                folder = folder,
                zip = zipOutputStream,
                cutLength = "${folder.absolutePath}/".length,
            )
        }
    }

    /**
     * When this returns false, download sends only a HEAD request and writes no file.
     */
    abstract override fun needsRealDownload(): Boolean

    override fun directoryFor(
        directoryType: DirectoryType,
    ): String {
        // SCRIPT_RESULTS is nested inside the SCRIPT_MAIN_FOLDER folder, so creating the results
        // folder also creates the scripts folder.
        val parentDirectory: File = when (directoryType) {
            DirectoryType.SERVER_DATA -> {
                File(rootDirectory, "serverdata")
            }
            DirectoryType.USER_CAPTURE -> {
                File(rootDirectory, "roomCaptures")
            }
            DirectoryType.USER_CAPTURE_MASK -> {
                File(rootDirectory, "roomMasks")
            }
            DirectoryType.PROJECT_SCREENSHOT -> {
                File(rootDirectory, "project_screenshots")
            }
            DirectoryType.SCRIPT_RESULTS -> {
                File(File(rootDirectory, "Scripts"), "Results")
            }
            DirectoryType.SCRIPT_MAIN_FOLDER -> {
                File(rootDirectory, "Scripts")
            }
            DirectoryType.TEMP -> {
                File(rootDirectory, "tmp")
            }
            else -> {
                // Any type not listed here throws. FileCache.directoryFor catches only
                // ExecutionException, so this exception reaches its callers.
                throw IllegalArgumentException("Unkown directory type : $directoryType")
            }
        }
        // The mkdirs result is ignored, so the path is returned even if the folder could not be
        // created.
        parentDirectory.mkdirs()
        return parentDirectory.absolutePath
    }

    override fun file(
        directory: String,
        fileName: String,
    ): String {
        // Only joins the two parts. Nothing is created or checked for existence.
        return File(directory, fileName).absolutePath
    }

    override fun fileIfExist(path: String?): String? = FileCache.existingFile(path)?.absolutePath

    override fun listFiles(
        directory: String,
        extension: String,
    ): List<String> {
        // listFiles returns null for a missing directory or one that is not a directory, and the
        // !! then throws NullPointerException.
        return File(directory).listFiles(
            ExtensionFilenameFilter(
                extension,
            ),
        )!!.map {
            it.absolutePath
        }
    }

    override fun updateUniqueFile(
        previousFile: String?,
        newFileSource: String?,
        newFileTargetAsString: String,
    ): String? {
        // The previous file, or directory tree, is deleted before any other step. It stays deleted
        // even when the replacement below fails and null is returned.
        FileCache.deleteFile(previousFile)

        // The checks short-circuit in order: a non-null source, then a cleared target (absent or
        // deleted), then the rename. The first failure returns null.
        if (
            newFileSource != null &&
            File(newFileTargetAsString).let {
                !it.exists() || it.delete()
            } &&
            File(newFileSource).renameTo(File(newFileTargetAsString))
        ) {
            return File(newFileTargetAsString).absolutePath
        } else {
            return null
        }
    }

    override fun writeStringToFile(
        file: String,
        content: String,
    ) {
        // FileOutputStream truncates an existing file. It throws FileNotFoundException if the
        // parent folder is missing.
        OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8)
            .use { output ->
                output.write(content)
                output.flush()
            }
    }

    override fun file(
        document: Document,
        download: Boolean,
    ): String? {
        // download set to true forces a new fetch even if the local file exists. Only IOException
        // is turned into null; other exceptions propagate.
        return try {
            val request = FileCache.createRequest(
                document = document,
            )
            FileCache.downloadDocument(
                document = request.document,
                fixedFileName = request.directory,
                downloadable = request.downloadable,
                force = download,
            )?.absolutePath
        } catch (e: IOException) {
            // Cannot download.
            null
        }
    }

    override fun file(
        document: Document,
    ): String? {
        return try {
            // Passes a null fixed name and does not force, so the file is fetched only when
            // missing. It is named from the fileable type and id, the server id and the url
            // extension.
            FileCache.downloadFile(
                document = document,
                downloadable = true,
            )?.absolutePath
        } catch (e: IOException) {
            // Cannot download.
            null
        }
    }

    override fun copyFile(
        input: String,
        output: String,
    ): String? {
        return FileCache.copyFileTo(
            input = input,
            output = output,
        )
    }

    @Throws(FileNotFoundException::class)
    override fun createFileStream(
        path: String,
    ): FileStream {
        return PathFileStream(path)
    }

    override fun delete(
        file: String,
    ) {
        val inputDirectory = File(file)

        // Deletes a directory with all its contents. A path that does not exist is ignored.
        FileCache.deleteRecursively(inputDirectory)
    }

    override fun deleteIfExist(
        filePath: String?,
    ) {
        FileCache.deleteFile(filePath)
    }

    override fun download(documentId: Long?, url: String, absoluteFilePath: String) {
        // runBlocking blocks the calling thread until the request and the body write have
        // finished.
        runBlocking {
            val file = File(absoluteFilePath)
            // Enable debug?
            val enableDebug = ModelConfiguration.isDebugDownloadEnabled

            // Development mode?
            val isDevelopmentMode = ModelConfiguration.isDevelopmentMode

            // Real download, or only a request check?
            val isRealDownload = needsRealDownload()

            // Debug?
            if (isDevelopmentMode) {
                println(
                    "FileProvider: " +
                        "Will download " + url + " " +
                        "on thread ${Thread.currentThread().id}",
                )
            }
            // The old file is deleted before the request, so a failed download leaves no stale
            // copy.
            file.delete()
            // Request.
            val httpClient = HttpClientHolder.client
            val requestBuilder = HttpRequestBuilder()
            requestBuilder.url(url)
            requestBuilder.method = if (!isRealDownload) {
                HttpMethod.Head
            } else {
                HttpMethod.Get
            }
            val request = HttpStatement(requestBuilder, httpClient)
            // Perform a blocking request.
            val response = request.execute()
            // Check response.
            val responseStatusCode = response.status.value
            val success = response.status.isSuccess()
            // Debug simulation.
            val ignoreResponseForDebug = enableDebug && !(success && !url.contains("/cache/"))
            // Reports the real status, except when debug is on and the URL contains "/cache/".
            // Then it reports 404. For example, a 200 from .../cache/x in debug gives a failure
            // with code 404.
            val formatCodeAttempt = responseStatusCode
                .takeIf { !enableDebug || !url.contains("/cache/") }
                ?: 404

            val hasFailed =
                if (enableDebug) {
                    ignoreResponseForDebug
                } else {
                    !success
                }
            // Check HTTP code.
            if (hasFailed) {
                val errorMessage = StringBuilder(50)
                    .also {
                        it.append("Http error $formatCodeAttempt")
                            .append(". Cannot download file : ")
                            .append(url)
                        // Retrieve file information if needed.
                        if (documentId != null) {
                            // If an id is given and the document is found, its ids and types are
                            // added on a second line of the message. Otherwise the message stays
                            // as it is.
                            val document = documentForId(documentId)
                            // Append information to error.
                            if (document != null) {
                                val message = StringBuilder(20).also {
                                    it.append("(id : ").append(document.serverId())
                                        .append(") ")
                                        .append(document.fileType()).append(" of a ")
                                        .append(document.fileableType()).append(" with id ")
                                        .append(document.fileableId())
                                }.toString()
                                it.append('\n').append(message)
                            }
                        }
                    }.toString()
                // The code carried by the exception is the reported status, which may be the
                // simulated 404.
                throw CodedException(formatCodeAttempt, errorMessage)
            }

            // No real download?
            if (!isRealDownload) {
                // A HEAD check ends here after a successful status, leaving no file on disk.
                return@runBlocking
            } else {
                // Do the download.
                try {
                    // The whole body is read into memory before it is written to the file.
                    val byteArray = response.body<ByteArray>()
                    file.let {
                        FileOutputStream(it)
                            .use { output ->
                                output.write(byteArray)
                            }
                    }

                    // Debug?
                    if (isDevelopmentMode) {
                        println(
                            "FileProvider: " +
                                "Successfuly downloaded " +
                                "$url " +
                                "on thread ${Thread.currentThread().id}",
                        )
                    }
                } catch (e: Exception) {
                    // Cleanup.
                    file.delete()

                    // Convert error if needed.
                    if (
                        e is IOException && e.message?.contains("ENOSPC") == true
                    ) {
                        // No more space.
                        throw TypedException(e)
                    } else {
                        // Any failure deletes the partial file first. An IOException mentioning
                        // ENOSPC is wrapped in TypedException, and every other exception is
                        // rethrown unchanged.
                        throw e
                    }
                }
            }
        }
    }

    override fun fileFor(
        directoryType: DirectoryType,
        andFileName: String,
    ): String {
        // directoryFor creates the folder, but the file itself is neither created nor checked.
        return File(directoryFor(directoryType), andFileName).absolutePath
    }

    override fun fileNoDownload(document: Document): String? {
        // Never downloads. It uses document.directory() as the fixed name and isDownloadable to
        // choose the path, and returns null when there is no url.
        return FileCache.localFile(
            document = document,
        )?.absolutePath
    }

    override fun filePathOrUrl(document: Document): String? {
        // Returns the file form of the local path when a local copy exists, and the document url
        // otherwise.
        return FileCache.localPathOrUrl(
            document = document,
        )
    }
}
