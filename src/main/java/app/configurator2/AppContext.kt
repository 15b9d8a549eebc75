/*
 * Declares what an app context exposes (configurator settings, storage listener, analytics
 * delegate, model and file apps) plus three lifecycle calls.
 */
package app.configurator2

import analytics2.AnalyticsDelegate
import app.database.StorageListener
import com.talrerel.quadenix.core.model.application.FileApp
import com.talrerel.quadenix.core.model.application.ModelApp

interface AppContext {
    val implementation: ConfiguratorSettings
    val settings: StorageListener
    val accountStore: AnalyticsDelegate
    val modelApp: ModelApp
    val fileApp: FileApp

    fun clearState()
    fun refresh()
    fun release()
}
