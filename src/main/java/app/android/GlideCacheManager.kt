package app.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import app2.FileCache
import com.bumptech.glide.Glide

/**
 * File cache that also clears the Glide cache when it is cleared.
 */
class GlideCacheManager(context: Context) : FileCache(context) {
    val androidContext: Context = context

    override fun clearFileCache() {
        // The base files are cleared first, then Glide's memory cache, on the main thread that it needs
        // (the bootstrap clears from a worker, the cache service from the main thread).
        super.clearFileCache()
        Handler(Looper.getMainLooper()).post { Glide.get(androidContext).clearMemory() }
    }
}
