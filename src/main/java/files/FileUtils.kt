package files

import java.io.File

object FileUtils {
    /** Whether folder is a directory holding at least one entry. */
    @JvmStatic
    fun containsFiles(folder: File): Boolean = folder.listFiles()?.isNotEmpty() == true
}
