/*
 * Two callbacks, onStart and onStop, for a start and stop lifecycle.
 */
package app.configurator2

interface LifecycleListener {
    fun onStart()

    fun onStop()
}
