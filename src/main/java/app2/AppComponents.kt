/*
 * Supplies the objects that AppContext asks for, each built by an open create method that a
 * subclass can override to swap in its own implementation. The property getters call those
 * factories on every read, so two reads of implementation or fileApp give two separate instances.
 * release installs the ApplicationServices and SessionServices singletons and skips any that
 * getInstance already returns. refresh and clearState do nothing.
 */
package app2

import analytics2.AnalyticsDelegate
import android.content.Context
import app.configurator2.AppContext
import app.database.StorageListener
import app.configurator2.ConfiguratorSettings as ConfiguratorSettingsContract
import app.services.ApplicationServices
import app.services.SessionServices
import com.talrerel.quadenix.core.model.application.FileApp
import com.talrerel.quadenix.core.model.application.ModelApp
import util.AppUtils

/**
 * Provides the app's implementations (analytics, files, settings, model) and
 * creates the service singletons in [release].
 */
open class AppComponents(
    val context: Context,
) : AppContext, StorageListener {
    override val accountStore: AnalyticsDelegate get() = createTrackingListener()

    override val modelApp: ModelApp get() = createModel()

    /** Told through [refresh] when the local data was reset. */
    override val settings: StorageListener get() = this

    override val fileApp: FileApp get() = createFileCache()

    override val implementation: ConfiguratorSettingsContract get() = createConfigurator()

    override fun clearState() = Unit

    final override fun release() {
        // Create each service singleton only if it does not exist yet.
        if (ApplicationServices.getInstance() == null) {
            // Built on the application context rather than the context passed in, which may be an
            // activity, so the long-lived singletons do not keep that shorter-lived object alive.
            ApplicationServices.setInstance(
                ApplicationServices(context.applicationContext),
            )
        }
        if (SessionServices.getInstance() == null) {
            SessionServices.setInstance(
                SessionServices(context.applicationContext),
            )
        }
    }

    final override fun refresh() {
    }

    open fun createTrackingListener(): AnalyticsDelegate = NoOpTrackingListener()

    open fun createConfigurator(): ConfiguratorSettings = ConfiguratorSettings(context)

    open fun createFileCache(): FileCache = FileCache(context)

    open fun createModel(): AndroidModelApp = AndroidModelApp(context)
}
