/*
 * Builds ExoPlayer data sources that serve media through a disk cache in the media folder under
 * the app's cache directory, filling it from a default upstream source. The cache is created
 * lazily the first time cache is read, and every source built here reads and writes that one
 * SimpleCache. That holds for the shared dataSource and for each source from createDataSource. The
 * transfer listener is attached to both the HTTP factory and the wrapping default factory.
 */
package app.videoplayer

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.talrerel.quadenix.android.acova.R
import java.io.File

class CacheDataSourceFactory(
    private val context: Context,
    private val transferListener: TransferListener,
) : DataSource.Factory {
    /**
     * Passed to CacheDataSink as its fragment size, so written data is split into cache files of
     * at most 104857600 bytes.
     */
    private val sinkMaxBytes = (100 * 1024 * 1024).toLong()

    /**
     * Total cache budget; beyond 100 MiB the least recently used entries are evicted.
     */
    private val evictorMaxBytes = (100 * 1024 * 1024).toLong()
    val cache: SimpleCache by lazy {
        val evictor = LeastRecentlyUsedCacheEvictor(evictorMaxBytes)
        // Set inside the lazy initializer, so reading cacheReady tells whether the cache has been
        // requested without forcing it to be built.
        cacheReady = true
        SimpleCache(
            File(context.cacheDir, "media"),
            evictor,
            StandaloneDatabaseProvider(context)
        )
    }

    var cacheReady = false

    /**
     * One lazily built source kept for reuse, unlike createDataSource, which builds a fresh one on
     * each call.
     */
    val dataSource: CacheDataSource by lazy { newDataSource() }

    private fun newDataSource(): CacheDataSource {
        val appName = context.getString(R.string.app_name)
        // User agent in ExoPlayer's "<app>/<version> (Linux;Android <release>) ExoPlayerLib/<lib version>" form
        var versionName: String? = "?"
        try {
            // If the lookup throws NameNotFoundException, versionName stays "?" in the user agent.
            versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }
        val userAgent: String =
            "$appName/$versionName (Linux;Android ${Build.VERSION.RELEASE}) ExoPlayerLib/2.18.1"
        val dataSourceFactory = DefaultDataSource.Factory(
            context,
            DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setTransferListener(transferListener)
        )
            .setTransferListener(transferListener)
        return CacheDataSource(
            /* cache = */ cache,
            /* upstreamDataSource = */ dataSourceFactory.createDataSource(),
            /* cacheReadDataSource = */ FileDataSource(),
            /* cacheWriteDataSink = */
            CacheDataSink(cache, sinkMaxBytes),
            /* flags = */ CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
            /* eventListener = */ null
        )
    }

    /**
     * Every call returns a new CacheDataSource; all instances share one cache.
     */
    override fun createDataSource(): DataSource {
        return newDataSource()
    }
}
