package app.android

import android.content.Context
import app.analytics.AnalyticsTracker
import app.api.calls.ApiServiceProvider
import app2.AndroidModelApp
import app2.AppComponents
import app2.ConfiguratorSettings
import app2.FileCache
import app2.TrackingListener
import com.talrerel.quadenix.core.model.application.FileApp
import com.talrerel.quadenix.core.model.application.ModelApp
import configurator.Configurator
import io.branch.referral.d_2
import io.branch.referral.n_2
import referral.ReferralSetup
import analytics2.AnalyticsDelegate

class AppServices(context: Context) : AppComponents(context) {
    /**
     * The application context is kept rather than the one passed in, so services built here do not
     * hold on to an activity.
     */
    val appContext: Context = context.applicationContext

    override fun createTrackingListener(): TrackingListener {
        val tracker = AnalyticsTracker.get(appContext)
        AnalyticsTracker.prepare(appContext)
        return tracker
    }

    override fun createConfigurator(): ConfiguratorSettings = ConfiguratorDelegate.get(appContext)

    override fun createFileCache(): FileCache = GlideCacheManager(appContext)

    override fun createModel(): AndroidModelApp = AndroidStringProvider(appContext)

    override fun clearState() {
        // Creates the shared referral client only once
        synchronized(d_2::class.java) {
            // The null check sits inside the lock so two threads cannot both see no client and
            // each build one.
            if (d_2.x == null) {
                n_2.a = n_2.a(appContext)
                val client = d_2.s(appContext, n_2.b(appContext))
                d_2.x = client
                // Configure runs only on the call that built the client, so later clearState calls
                // do not configure it again.
                ReferralSetup.configure(client, appContext)
            }
        }

        // Unlike the client above, the session is replaced on every call.
        ApiServiceProvider.session = ApiServiceProvider.AuthSession(appContext)
    }

    override fun getAccountStore(): AnalyticsDelegate {
        val tracker = AnalyticsTracker.get(appContext)
        AnalyticsTracker.prepare(appContext)
        return tracker
    }

    /**
     * Each getter builds a new instance per call; nothing here caches it.
     */
    override fun getFileApp(): FileApp = GlideCacheManager(appContext)

    override fun getImplementation(): Configurator = ConfiguratorDelegate.get(appContext)

    override fun getModelApp(): ModelApp = AndroidStringProvider(appContext)
}
