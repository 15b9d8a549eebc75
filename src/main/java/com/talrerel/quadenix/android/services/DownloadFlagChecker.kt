package com.talrerel.quadenix.android.services

import app.settings.AppParameters
import ze.z_2

/** Check if there is a pending full download. */
internal class DownloadFlagChecker(
    private val service: CacheService,
) : (Boolean) -> z_2<Boolean> {
    /**
     * After a failure the stored flag is not read and no full download starts.
     */
    override fun invoke(success: Boolean): z_2<Boolean> {
        return if (success) {
            z_2.i(AppParameters.getCachedBoolean(service, "FULL_DOWNLOAD"))
                .f(FullDownloadStarter(service))
        } else {
            z_2.i(false)
        }
    }
}
