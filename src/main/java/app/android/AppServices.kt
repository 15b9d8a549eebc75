/*
 * Supplies the Android implementations that AppComponents asks for: the tracker, configurator
 * settings, file cache and string provider, each built on the application context. Each component
 * is exposed twice, as a create method and as a property, and both forms build the same kind of
 * object. The getters for fileApp and modelApp construct a new instance on every read. clearState
 * sets up the shared referral client once and replaces the API session on every call.
 */
package app.android

import android.content.Context
import app.analytics.AnalyticsTracker
import app.api.calls.ApiServiceProvider
import app2.AndroidModelApp
import app2.AppComponents
import app2.ConfiguratorSettings
import app2.FileCache
import com.talrerel.quadenix.core.model.application.FileApp
import com.talrerel.quadenix.core.model.application.ModelApp
import app.configurator2.ConfiguratorSettings as ConfiguratorSettingsContract
import io.branch.referral.Branch
import io.branch.referral.BranchUtil
import referral.ReferralSetup
import analytics2.AnalyticsDelegate

class AppServices(context: Context) : AppComponents(context) {
    /**
     * Storing the application context keeps the components built here from holding on to whatever
     * shorter-lived context was passed in.
     */
    val appContext: Context = context.applicationContext

    override fun createTrackingListener(): AnalyticsDelegate {
        val tracker = AnalyticsTracker.get(appContext)
        AnalyticsTracker.updateAnalyticsState(appContext)
        return tracker
    }

    override fun createConfigurator(): ConfiguratorSettings = ConfiguratorDelegate.get(appContext)

    override fun createFileCache(): FileCache = GlideCacheManager(appContext)

    override fun createModel(): AndroidModelApp = AndroidStringProvider(appContext)

    override fun clearState() {
        // Creates the shared referral client only once
        synchronized(Branch::class.java) {
            // The null check sits inside the lock, so concurrent callers set up and configure the
            // client only once.
            if (Branch.branchReferral_ == null) {
                BranchUtil.testMode = BranchUtil.checkTestMode(appContext)
                val client = Branch.initBranchSDK(appContext, BranchUtil.readBranchKey(appContext))
                Branch.branchReferral_ = client
                ReferralSetup.configure(client, appContext)
            }
        }

        ApiServiceProvider.session = ApiServiceProvider.AuthSession(appContext)
    }

    override val accountStore: AnalyticsDelegate
        get() {
            val tracker = AnalyticsTracker.get(appContext)
            AnalyticsTracker.updateAnalyticsState(appContext)
            return tracker
        }

    override val fileApp: FileApp get() = GlideCacheManager(appContext)

    override val implementation: ConfiguratorSettingsContract get() = ConfiguratorDelegate.get(appContext)

    override val modelApp: ModelApp get() = AndroidStringProvider(appContext)
}
