package app.cacheservice;

import com.talrerel.quadenix.android.services.CacheService;

import app.settings.AppParameters;

import util.AppUtils;

public final class DelayedCacheTask implements Runnable {
    public final boolean clearCache;
    public final long startTime;
    public final CacheService service;

    @Override
    public final void run() {
        CacheService cacheService = this.service;
        boolean z = this.clearCache;
        long j = this.startTime;
        AppUtils.checkNotNullParam(cacheService, "this$0");
        // Both flags are set before loading is cleared, so loading ends only after the cache state
        // is recorded.
        CacheService.setCacheCleared(cacheService, true);
        AppParameters.INSTANCE.resetConnectedUser(z, true);
        // Example: a task started 250 ms ago sleeps 450 ms, and one started 700 ms or more ago
        // does not sleep.
        long currentTimeMillis = System.currentTimeMillis() - j;
        // Keep the loading state visible for at least 700 ms
        if (currentTimeMillis < 700) {
            // An interrupt cuts the wait short, but loading is still cleared.
            try {
                Thread.sleep(700 - currentTimeMillis);
            } catch (InterruptedException unused) {
            }
        }
        CacheService.setLoading(cacheService, false);
    }

    public DelayedCacheTask(CacheService cacheService, boolean z, long j) {
        this.service = cacheService;
        this.clearCache = z;
        this.startTime = j;
    }
}
