/*
 * Builds a Timeout in this scope, with an empty default name and a wall-clock millisecond clock.
 */
package app.timeout

import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.createTimeout(
    name: String = "",
    timeoutMillis: Long,
    clock: () -> Long = {
        java.lang.System.currentTimeMillis()
    },
    onTimeout: suspend () -> Unit
) = Timeout(name, timeoutMillis, clock, this, onTimeout)
