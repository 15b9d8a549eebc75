package com.talrerel.quadenix.android.services

import app.api.calls.ApiCallBuilder
import app.api.calls.DownloadCompleteRequest
import app.api.calls.ResponseChecker
import app.deeplink.DocumentFormatter
import if_.f
import if_.h_2
import if_.l_2
import app.settings.AppParameters
import yf.a_2
import ze.b_2
import ze.z_2

internal class FullDownloadStarter(
    private val service: CacheService,
) : (Boolean) -> z_2<Boolean> {
    override fun invoke(fullDownload: Boolean): z_2<Boolean> {
        // Downloads only when requested and DocumentFormatter.flag is false. Otherwise nothing is
        // downloaded.
        return if (fullDownload && !DocumentFormatter.flag) {
            // The flag is cleared before the download starts, so it stays cleared even if the
            // download fails.
            AppParameters.setBooleanParameter(service, "FULL_DOWNLOAD", false)
            // Emits true once the download is done; errors are reported and then ignored.
            val download: b_2 = f(
                ApiCallBuilder.fromConnectionMode(ApiCallBuilder.ConnectionMode.DIRECT)
                    .f(DownloadCompleteRequest)
                    .j(ResponseChecker),
            ).m(a_2.b)
            l_2(h_2(download, ErrorReporter), null, true)
        } else {
            z_2.i(true)
        }
    }
}
