package configurator

import app.configurator.JobRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * A job filed under [key] in [registry]: launched through JobRegistry.launch, it can then be
 * cancelled by its key.
 */
class KeyedJob(
    val key: Any,
    val registry: JobRegistry,
    val launcher: (CoroutineScope) -> Job,
)
