/*
 * Creates a ProjectTable for a given StorageManager with the PROJECTS data layer, as a
 * one-argument function object.
 */
package app.capture.storage

import app.data.row.DataLayerRegistry
import kotlin.jvm.internal.Lambda

object ProjectsStoreFactory : Lambda<ProjectTable>(1), Function1<StorageManager, ProjectTable> {
    override fun invoke(storageManager: StorageManager) =
        ProjectTable(
            storageManager,
            DataLayerRegistry.DataLayerType.PROJECTS,
        )
}
