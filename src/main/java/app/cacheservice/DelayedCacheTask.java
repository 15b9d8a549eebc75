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
        boolean clearCache = this.clearCache;
        long startTime = this.startTime;
        AppUtils.checkNotNullParam(cacheService, "this$0");
        // The logout stops the download and wipes the cached data, then forgets the user, before
        // the pending logout is cleared.
        cacheService.stopDownload(true);
        AppParameters.INSTANCE.resetConnectedUser(clearCache, true);
        // Example: a task started 250 ms ago sleeps 450 ms, and one started 700 ms or more ago
        // does not sleep.
        long elapsed = System.currentTimeMillis() - startTime;
        // Keep the loading state visible for at least 700 ms
        if (elapsed < 700) {
            // An interrupt cuts the wait short, but loading is still cleared.
            try {
                Thread.sleep(700 - elapsed);
            } catch (InterruptedException unused) {
            }
        }
        cacheService.setLogoutPending(false);
    }

    public DelayedCacheTask(CacheService cacheService, boolean clearCache, long startTime) {
        this.service = cacheService;
        this.clearCache = clearCache;
        this.startTime = startTime;
    }
}
