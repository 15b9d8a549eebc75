package app.configurator2

import analytics.PreferencesStore
import app.data.row.DataLayerRegistry
import app.vuforia.Vuforia
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.server.Version

/**
 * The app services that the configurator and its network calls reach: the feature switches, the
 * stored counters, and the listener that takes the network calls over when one is set.
 */
class Services(val listener: LifecycleListener? = null) {
    fun features(): Features = Features

    /** The Vuforia engine (a stand-in in this build: see stubs/java/app/vuforia). */
    fun vuforia(): Vuforia = Vuforia()

    /** Counters kept in the preferences (prompt answers, refusals...). */
    fun counters(): PreferencesStore = DataLayerRegistry.preferencesData

    /** The configurator features switched on by the flavor and the version. */
    object Features {
        fun isCartEnabled(): Boolean = ModelConfiguration.isCartEnabled

        fun isProjectSavingEnabled(): Boolean = ModelConfiguration.areProjectsEnabled

        /** In camera modes, creating a project asks for a capture (user captures of the version). */
        fun isCameraProjectPromptEnabled(): Boolean = DataLayerRegistry.current().isUserCaptureEnabled()

        /** The configuration points show from the start. */
        fun isPoiDisplayEnabled(): Boolean = ModelConfiguration.isPOICAtStartupEnabled

        /** The configurator settings of the catalog version (POI hiding...). */
        fun configuratorSettings(): Version = DataLayerRegistry.current().getVersion()
    }

    companion object {
        private var current: Services? = null

        /** The services set at start, or services without a network listener until then. */
        @get:JvmName("requireInstance")
        val instance: Services
            get() = current ?: Services().also { current = it }

        fun instance(): Services? = current

        fun getInstance(): Services? = current

        fun setInstance(services: Services) {
            current = services
        }
    }
}
