package app.files

import app.util.ApiMapping
import app.filesystem.FileUtils
import app.functional.Function as Func
import coroutines.ExceptionUtils
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.documents.FileType
import com.talrerel.quadenix.core.model.objects.server.Document
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.ExecutionException

/**
 * File local cache.
 *
 * Handle files system path and make easy files downloading.
 *
 */
object FileCache {
    /** Cached local folder paths. */
    private val directoryCache = mutableMapOf<DirectoryType, File>()

    /**
     * Create a new directory, possibly removing the previous one.
     *
     * @param outputFolder Path of directory to create.
     * @return Output folder.
     *
     * @throws IOException If the folder cannot be created.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createOutputFolder(
        outputFolder: String,
    ): File {
        val outputSnapshotFolder = File(outputFolder)
        if (outputSnapshotFolder.exists()) {
            // The folder is removed before being recreated, so the returned folder is always
            // empty.
            FileUtils.deleteDirectory(outputSnapshotFolder)
        }
        // mkdirs returns false if nothing could be created. That is reported as an IOException
        // rather than returning a folder that is not there.
        if (!outputSnapshotFolder.mkdirs()) {
            throw IOException("Cannot create output folder : ${outputSnapshotFolder.absolutePath}")
        }

        return outputSnapshotFolder
    }

    /**
     * Remove a folder and all its contents.
     *
     * @param fileOrDirectory File to remove or parent of folder to remove.
     */
    @JvmStatic
    fun deleteRecursively(
        fileOrDirectory: File?,
    ) {
        if (fileOrDirectory == null) {
            return
        }
        // Check if is a directory.
        if (fileOrDirectory.isDirectory) {
            // Get files list.
            val childs = fileOrDirectory.listFiles()
            // listFiles gives null when the folder cannot be read. The folder delete below then
            // fails, and that failure is ignored.
            if (childs != null) {
                // Recursive call to all sub files and folders.
                for (child in childs) {
                    // Children go first because File.delete refuses a non-empty directory.
                    deleteRecursively(child)
                }
            }
            // Remove empty folder.
            fileOrDirectory.delete()
        } else {
            // Remove the simple file.
            fileOrDirectory.delete()
        }
    }

    /**
     * Name of model file or null if the document isn't one.
     *
     * @param type Document type.
     * @param fileableType Fileable type.
     * @param fileableId Fileable internal identifier.
     *
     * @return Name of model file or null if the document isn't one.
     */
    @JvmStatic
    fun modelFileName(
        type: String,
        fileableType: String,
        fileableId: Long,
    ): String? =
        if (FileType.isModelFileType(type)) {
            // Only model file types get a name. Every other type yields null.
            ApiMapping.fileName(fileableType, fileableId)
        } else {
            null
        }

    /**
     * Download a document and get its local file path.
     *
     * @param document Document to download.
     * @param fixedFileName Known file name or null if any.
     * @param downloadable Is it downloadable?
     * @param force Download even if exists ?
     * @return Local file of null if the url is invalid or can't download document.
     */
    @JvmStatic
    fun downloadDocument(
        document: Document,
        fixedFileName: String?,
        downloadable: Boolean,
        force: Boolean,
    ): File? =
        documentFile(document, fixedFileName, downloadable)?.let { file ->
            // Download if missing (or forced).
            if (force || !file.exists()) {
                // A file that is already present is not downloaded again unless forced. Download
                // errors propagate to the caller, and the file is returned only after the download
                // returns normally.
                Model.files().download(document.serverId(), document.url(), file.absolutePath)
            }
            // Done.
            file
        }

    /**
     * Download a document and get its local file path.
     *
     * @param document Document to download.
     * @param downloadable Is it downloadable?
     * @return Local file of null if the url is invalid or can't download document.
     */
    @JvmStatic
    fun downloadFile(
        document: Document,
        downloadable: Boolean,
    ): File? = downloadDocument(document, null as String?, downloadable, false)

    /**
     * Get the existing local file.
     *
     * @param path File to check path.
     *
     * @return Safe existing file or null.
     */
    @JvmStatic
    fun existingFile(path: String?): File? =
        if (path != null) {
            val file = File(path)
            if (file.exists()) file else null
        } else {
            null
        }

    /**
     * A generic name for a file associated with a document name.
     *
     * @param document Document to get filename of.
     * @return Lowercase file system name built from the last path segment of the document url.
     */
    fun fileNameFor(document: Document): String {
        // Decoded last path segment of the url, as a file system name.
        val fileName = ExceptionUtils.toFileSystemName(
            URLDecoder.decode(
                ExceptionUtils.fileNameFrom(document.url()),
                Charsets.UTF_8.name(),
            ).lowercase(Locale.ENGLISH),
        )
        return fileName
    }

    /**
     * Get file local file path.
     *
     * @param document Document to get local file path of.
     * @return Local file of null if the url is invalid.
     */
    @JvmStatic
    fun localFile(
        document: Document,
    ): File? = documentFile(document, document.directory(), isDownloadable(document))

    /**
     * Get File for a document.
     * The file might not exist!
     * @param document Document to get file path of.
     * @param fixedFileName Known file name or null if any.
     * @param downloadable Is it downloadable?
     * @return Local file of null if the url is invalid.
     */
    @JvmStatic
    fun documentFile(
        document: Document?,
        fixedFileName: String?,
        downloadable: Boolean,
    ): File? {
        // Without a url no local name can be built, so null is returned here.
        if (document == null || document.url() == null) {
            return null
        }
        val localFile: File
        // When downloadable, two layouts are used. With a fixed name, the file is
        // SERVER_DATA/<fixedFileName>/<url name>. Without one, it is
        // SERVER_DATA/<fileableType>-<fileableId>_<serverId>.<ext>, for example
        // "product-12_345.png".
        if (downloadable) {
            val fileName =
                if (fixedFileName != null) {
                    fileNameFor(
                        document
                    )
                } else {
                    val suffix = StringBuilder(20)
                    (
                        document.fileableType() +
                            '-' +
                            document.fileableId() +
                            '_' +
                            document.serverId() +
                            '.' +
                            // Extension of the url last path segment.
                            ExceptionUtils.extensionOf(
                                ExceptionUtils.fileNameFrom(
                                    document.url(),
                                )
                            ).lowercase(Locale.ENGLISH)
                        ).also {
                        suffix.append(it)
                    }.toString()
                    // As a file system name.
                    ExceptionUtils.toFileSystemName(suffix.toString())
                }
            var folder = directoryFor(DirectoryType.SERVER_DATA)
            if (fixedFileName != null) {
                folder = File(directoryFor(DirectoryType.SERVER_DATA), fixedFileName)
            }
            // Create folder if missing.
            if (!folder.exists()) folder.mkdirs()
            // Build file path.
            localFile = File(folder, fileName)
        } else {
            // Non-downloadable documents always go straight into SERVER_DATA under their url name,
            // and any fixed name is ignored.
            val localPath = directoryFor(DirectoryType.SERVER_DATA)
            val fileName = fileNameFor(document)
            localFile = File(localPath, fileName)
        }
        return localFile
    }

    /**
     * Get local file path or url of the document.
     *
     * @param document Document to get path or url of.
     * @return Local file path or the url.
     */
    @JvmStatic
    fun localPathOrUrl(
        document: Document,
    ): String? {
        // Only the path built without a fixed name is checked. When that file is absent, the
        // remote url is returned instead.
        val localFile = documentFile(document, null, true)
        return if (localFile != null && localFile.exists()) {
            // Local path form of the file.
            ExceptionUtils.fileUrl(localFile.absolutePath)
        } else {
            document.url()
        }
    }

    /**
     * Local directory for a given folder type.
     *
     * @return Local directory.
     */
    @JvmStatic
    fun directoryFor(
        directoryType: DirectoryType,
    ): File {
        try {
            // Each type's directory is resolved once and then reused from the cache.
            var directory = directoryCache[directoryType]
            if (directory == null) {
                directory = File(Model.files().directoryFor(directoryType))
                directoryCache[directoryType] = directory
            }
            // Existence is checked on every call because the cached folder may have been deleted
            // since it was cached.
            if (!directory.exists()) {
                directory.mkdirs()
            }
            return directory
        } catch (e: ExecutionException) {
            // Nothing is cached when resolution fails, and the ExecutionException is kept as the
            // cause.
            throw IllegalArgumentException("Error during directory retrieving", e)
        }
    }

    /**
     * Group document in a map by their file types.
     * Will also create the list for not found keys (types).
     *
     * @param downloadChecker Method to check if the requested document is downloaded.
     * @param documents Documents to group by their file type.
     * @param filterTypes Types to filter models file, empty for all.
     * @return List of documents by file type.
     */
    @JvmStatic
    fun groupDocumentsByFileType(
        downloadChecker: Func<Document, Boolean>,
        documents: Collection<Document>,
        filterTypes: Collection<String>,
    ): Map<String, MutableList<DownloadableDocument>> {
        // Map type to documents.
        val documentsMapping = mutableMapOf<String, MutableList<DownloadableDocument>>()
        // Get model file types.
        val types = filterTypes.takeIf(Collection<*>::isNotEmpty) ?: FileType.modelsFileTypes()
        // Init documents maps.
        for (type in types) {
            // Every type gets a list up front, so types without documents still map to an empty
            // list. This also keeps the !! below from failing.
            documentsMapping[type] = mutableListOf()
        }
        // Sort files by type.
        for (document in documents) {
            // Get file type.
            val type = document.fileType()
            val fileableType = document.fileableType()
            val fileableId = document.fileableId()
            // Memorize model file name, for later.
            val modelFileName = modelFileName(type, fileableType, fileableId)
            // Check type.
            if (types.contains(document.fileType())) {
                // Find file.
                val file = documentFile(document, modelFileName, true)
                // Append file to type.
                if (file != null) {
                    documentsMapping[document.fileType()]!!.add(DownloadableDocument(downloadChecker, file, document))
                }
            }
        }
        return documentsMapping
    }

    /**
     * Check if a file can be downloaded.
     * @param document Related document.
     * @return True if is downloadable, false otherwise.
     */
    @JvmStatic
    fun isDownloadable(document: Document?): Boolean {
        val fileType = document?.fileType()
        // A null document or a null type counts as not downloadable, as do the "datfile" and
        // "xmlfile" types.
        return fileType != null && fileType != "datfile" && fileType != "xmlfile"
    }

    /**
     * Does a file exist or, if it is a directory with sub files, at least one of these sub files?
     *
     * @param file File to check existence.
     *
     * @return True if the file exists or, for a directory, any sub file exists.
     */
    fun existsRecursively(
        file: File,
    ): Boolean {
        return when {
            // An empty directory, or one that cannot be listed, counts as not existing.
            !file.exists() -> false
            file.isDirectory -> file
                .listFiles()
                ?.any(::existsRecursively)
                ?: false
            else -> true
        }
    }

    /**
     * Get a document file download request.
     *
     * @param document Document related to the request.
     * @return File requested to download.
     */
    @JvmStatic
    fun createRequest(
        document: Document,
    ): DocumentFileRequest =
        DocumentFileRequest(
            document = document,
            downloadable = FileCache.isDownloadable(document),
        )

    /**
     * Copy input file to output path.
     *
     * @param input Path of file to copy.
     * @param output Destination path.
     *
     * @return Copied file absolute path.
     */
    @JvmStatic
    fun copyFileTo(
        input: String,
        output: String?,
    ): String? {
        // Only IOException becomes a null result. The output path must not be null.
        return try {
            // Copy the file.
            val inputFile = File(input)
            val outputFile = File(output!!)
            FileUtils.copy(
                source = inputFile,
                destination = outputFile,
            )

            // Done.
            output
        } catch (e: IOException) {
            // An error occurred.
            null
        }
    }

    /**
     * Recursively delete a file or folder.
     *
     * @param filePath Absolute path of file to delete.
     */
    @JvmStatic
    fun deleteFile(filePath: String?) {
        // A null path does nothing.
        filePath?.let { deleteRecursively(File(filePath)) }
    }
}
