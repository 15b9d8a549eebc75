package app.android

import android.content.Context
import app2.FileCache
import com.bumptech.glide.Glide

/**
 * File cache that also clears the Glide cache when it is cleared.
 */
class GlideCacheManager(context: Context) : FileCache(context) {
    val androidContext: Context = context

    override fun clearFileCache() {
        // The base files are cleared first, then Glide's disk cache.
        super.clearFileCache()
        Glide.get(androidContext).clearDiskCache()
    }
}
