package app.localdb

import app.capture.storage.AnalyticsTable
import app.capture.storage.BookmarksTable
import app.capture.storage.CaptureSqlStore
import app.capture.storage.CartTable
import app.capture.storage.FurnitureConfigurationTable
import app.capture.storage.LocalTagSqlStore
import app.capture.storage.PreferencesTable
import app.capture.storage.ProjectTable

/** The user's own data (projects, configurations, captures, cart ...), one table per kind. */
interface LocalStorage : LocalHost {
    fun analytics(): AnalyticsTable
    fun bookmarks(): BookmarksTable
    fun cart(): CartTable
    fun configurations(): FurnitureConfigurationTable
    fun environments(): CaptureSqlStore
    fun preferences(): PreferencesTable
    fun projects(): ProjectTable
    fun tags(): LocalTagSqlStore
}
