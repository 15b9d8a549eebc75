package configurator.listeners

/** Told when a reset of the configurator's view is requested. */
interface ResetListener {
    fun onResetRequested()
}
