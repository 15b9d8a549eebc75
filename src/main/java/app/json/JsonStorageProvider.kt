/*
 * Supplies the local storage interface with JSON-backed stores for projects, configurations and
 * captures, all built from the same ProjectImporter. Analytics, preferences and tags come instead
 * from the shared DatabaseHolder storage. The JSON stores are created on first request and reused
 * afterwards.
 */
package app.json

import app.provider.AbstractJsonProvider
import app.database.DatabaseHolder
import app.persistence.CaptureStore
import app.persistence.ConfigurationStore
import app.persistence.ElementStore
import app.persistence.ProjectStore
import app.persistence.PropertyStore
import app.persistence.TagStore
import project.io.ProjectImporter
import app.localdb.LocalStorage as StorageProvider
import app.capture.storage.AnalyticsTable
import app.capture.storage.LocalTagSqlStore
import app.capture.storage.PreferencesTable
import app.capture.storage.StorageManager

class JsonStorageProvider(provider: ProjectImporter) : AbstractJsonProvider(provider),
    StorageProvider {

    private var projectStorage: JsonProjectStorage? = null
    private var configurationStorage: JsonConfigurationProvider? = null
    private var objectStorage: JsonCaptureProvider? = null

    override fun analyticsStorage(): ElementStore {
        // DatabaseHolder.instance must be set before this call, or the !! throws; the looked-up
        // storage is then cast to the concrete table type.
        return DatabaseHolder.instance!!.storage.get(StorageManager.StorageType.ANALYTICS) as AnalyticsTable
    }

    override fun preferencesStorage(): PropertyStore {
        return DatabaseHolder.instance!!.storage.get(StorageManager.StorageType.PREFERENCES) as PreferencesTable
    }

    override fun tagStorage(): TagStore {
        return DatabaseHolder.instance!!.storage.get(StorageManager.StorageType.TAGS) as LocalTagSqlStore
    }

    /**
     * The block runs directly, with no transaction opened around it.
     */
    override fun runInTransaction(block: () -> Unit) {
        block()
    }

    /**
     * Created on the first call and cached; later calls return the same instance.
     */
    override fun projectStorageAccess(): ProjectStore {
        if (projectStorage == null) {
            projectStorage = JsonProjectStorage(importer as ProjectImporter)
        }
        return projectStorage!!
    }

    override fun configuration(): ConfigurationStore {
        if (configurationStorage == null) {
            configurationStorage = JsonConfigurationProvider(importer as ProjectImporter)
        }
        return configurationStorage!!
    }

    override fun objectStorageAccess(): CaptureStore {
        if (objectStorage == null) {
            objectStorage = JsonCaptureProvider(importer as ProjectImporter)
        }
        return objectStorage!!
    }
}
