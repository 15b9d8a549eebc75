package app.android

import android.content.Context
import app2.FileCache
import com.bumptech.glide.c_2

/**
 * File cache that also clears the Glide cache when it is cleared.
 */
class GlideCacheManager(context: Context) : FileCache(context) {
    val androidContext: Context = context

    override fun clearFileCache() {
        // The base files are cleared first, then the c_2 call on the stored context.
        super.clearFileCache()
        c_2.c(androidContext).b()
    }
}
