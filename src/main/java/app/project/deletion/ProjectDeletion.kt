package app.project.deletion

import coroutines.SnapshotConfig

/**
 * The snapshot settings of the app's configurator settings.
 */
object ProjectDeletion : SnapshotConfig
