package coroutines

/**
 * The snapshot settings that the configurator settings hand out (getSnapshotConfig).
 */
interface SnapshotConfig
