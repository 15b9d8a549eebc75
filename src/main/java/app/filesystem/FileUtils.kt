package app.filesystem

import java.io.File
import java.io.IOException

/** The file operations of the file cache. */
object FileUtils {

    /** Deletes [directory] and everything under it. */
    @JvmStatic
    @Throws(IOException::class)
    fun deleteDirectory(directory: File) {
        if (!directory.deleteRecursively()) {
            throw IOException("Cannot delete directory : ${directory.absolutePath}")
        }
    }

    /** Copies [source] to [destination], replacing a file already there. */
    @JvmStatic
    @Throws(IOException::class)
    fun copy(source: File, destination: File) {
        source.copyTo(destination, overwrite = true)
    }
}
