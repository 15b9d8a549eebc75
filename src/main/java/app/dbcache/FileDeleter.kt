/*
 * Returns 1 when an existing file is deleted, otherwise 0.
 */
package app.dbcache

import java.io.File

object FileDeleter : (File) -> Long {
    override fun invoke(file: File): Long = (if (file.exists() && file.delete()) 1 else 0);
}
