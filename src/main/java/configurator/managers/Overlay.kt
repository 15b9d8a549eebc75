package configurator.managers

/**
 * The overlay over the 3D view: hidden until the configurator starts, then shown to the display
 * listeners of the bound listener manager.
 */
class Overlay {
    var state = State.HIDDEN
    var listenerManager: ListenerManager? = null

    fun show() {
        state = State.DISPLAYED
        val listeners = listenerManager ?: return
        for (listener in listeners.displayListeners) {
            listener.onDisplayReady()
        }
    }

    enum class State {
        HIDDEN,
        DISPLAYED,
    }
}
