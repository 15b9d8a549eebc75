/*
 * Gives access to the stores that hold the user's own data, with one accessor for each store type,
 * and runs a block of work through runInTransaction.
 */
package app.localdb

import app.persistence.CaptureStore
import app.persistence.ConfigurationStore
import app.persistence.ElementStore
import app.persistence.ProjectStore
import app.persistence.PropertyStore
import app.persistence.TagStore

/** The user's own data (analytics, preferences, tags, projects, configurations, captures). */
interface LocalStorage {
    fun analyticsStorage(): ElementStore
    fun preferencesStorage(): PropertyStore
    fun tagStorage(): TagStore
    fun runInTransaction(block: () -> Unit)
    fun projectStorageAccess(): ProjectStore
    fun configuration(): ConfigurationStore
    fun objectStorageAccess(): CaptureStore
}
