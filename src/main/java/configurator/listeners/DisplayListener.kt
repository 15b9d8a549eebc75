package configurator.listeners

/** Told when the 3D display is ready, then when it has been shown. */
interface DisplayListener {
    fun onDisplayReady()

    fun onDisplayed()
}
