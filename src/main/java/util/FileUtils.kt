package util

import android.content.Context
import java.io.File

/** Files the app keeps for itself. */
object FileUtils {

    /** The file named name in the app's cache directory. */
    @JvmStatic
    fun getFile(context: Context, name: String): File = File(context.cacheDir, name)
}
