/*
 * Runs after one endpoint download finishes and either starts the next required endpoint or
 * completes the whole download. It finds the finished endpoint's position in ApiManager's required
 * list. Any endpoint but the last starts the next one through refreshApi. The last one clears the
 * service's download state, records the cache as updated and starts post-processing.
 */
package app.cacheservice;

import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.quadenix.android.services.CacheService;
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint;

import java.util.Date;

import api.cache.ApiManager;
import api.cache.EndpointCalls;

import app.database.DatabaseHolder;
import app.dbcache.CacheStateWriter;
import app.settings.AppParameters;

import io.reactivex.rxjava3.functions.Action;

import util.AppUtils;

public final class DownloadStepTask implements Action {
    public final EndpointCalls currentStep;
    public final SplashScreenActivity.SplashscreenDownloadMode downloadMode;
    public final CacheService service;

    @Override
    public final void run() {
        CacheService cacheService = this.service;
        EndpointCalls endpointCalls = this.currentStep;
        SplashScreenActivity.SplashscreenDownloadMode splashscreenDownloadMode = this.downloadMode;
        AppUtils.checkNotNullParam(cacheService, "this$0");
        AppUtils.checkNotNullParam(endpointCalls, "$currentStep");
        AppUtils.checkNotNullParam(splashscreenDownloadMode, "$downloadMode");
        cacheService.setProgress(0);
        ApiManager.Companion companion = ApiManager.Companion;
        // indexOf returns -1 for an endpoint missing from the list, and -1 is below size - 1 for
        // any non-empty list, so the first required endpoint is started in that case.
        int indexOf = companion.getRequiredEndpoints().indexOf(endpointCalls.getEndpoint());
        // Continue with the next endpoint, or finish when the last one is done
        if (indexOf < companion.getRequiredEndpoints().size() - 1) {
            // With three required endpoints, finishing index 1 starts index 2, and finishing index
            // 2 falls through to the completion steps below.
            cacheService.refreshApi(splashscreenDownloadMode, companion.getEndpointConfig((APIEndpoint) companion.getRequiredEndpoints().get(indexOf + 1)), false);
            return;
        }
        cacheService.setDownloadActive(false);
        cacheService.setEndpoint(null);
        // The cache state and the update time are both stored before post-processing starts.
        CacheStateWriter.INSTANCE.updateState(DatabaseHolder.Companion.getCache().getDatabase(), true, null, null, null);
        AppParameters.INSTANCE.setLastCacheUpdate(new Date());
        cacheService.startPostProcess(splashscreenDownloadMode);
    }

    public DownloadStepTask(CacheService cacheService, EndpointCalls endpointCalls, SplashScreenActivity.SplashscreenDownloadMode splashscreenDownloadMode) {
        this.service = cacheService;
        this.currentStep = endpointCalls;
        this.downloadMode = splashscreenDownloadMode;
    }
}
