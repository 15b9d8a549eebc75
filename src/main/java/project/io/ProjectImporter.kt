/*
 * Opens an exported project's JSON settings as a local database, accepting only the exact export
 * version the exporter writes; construction fails for any other version. Each getStorage call
 * builds a new JsonStorageProvider over this importer.
 */
package project.io

import app.database.DatabaseHolder
import app.error.FailureException
import app.error.StateException
import app.json.JsonStorageProvider
import json.JsonNode
import project.export.ProjectExporter
import app.localdb.LocalCache
import app.localdb.LocalDatabase
import app.localdb.LocalStorage

class ProjectImporter(val settings: JsonNode) : LocalDatabase {

    init { // Version validation
        // A missing project_export_version fails the !! with a NullPointerException before any
        // comparison.
        settings.getChildInteger("project_export_version")!!.let { version ->
            if (version > ProjectExporter.PROJECT_EXPORT_VERSION) {
                // Newer files throw StateException and older ones FailureException, so callers can
                // tell the two cases apart.
                throw StateException(
                    "Trying to read a project with version $version, " +
                        "highest supported version is ${ProjectExporter.PROJECT_EXPORT_VERSION}",
                )
            }
            if (version < ProjectExporter.PROJECT_EXPORT_VERSION) {
                throw FailureException(
                    "Trying to read a project with version $version, " +
                        "lowest supported version is ${ProjectExporter.PROJECT_EXPORT_VERSION}",
                )
            }
        }
    }

    override fun getCache(): LocalCache = DatabaseHolder.cache
    override fun getStorage(): LocalStorage = JsonStorageProvider(this)
}
