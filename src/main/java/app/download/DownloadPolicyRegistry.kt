package app.download

import android.annotation.SuppressLint

/**
 * Process-wide holder for the [DownloadPolicy] in use.
 */
@SuppressLint("CommitPrefEdits")
object DownloadPolicyRegistry {

    @JvmField
    var policy: DownloadPolicy? = null
}
