package configurator.scripts

/**
 * Interaction with UI elements related to batch script.
 */
interface ScriptCallbacks {
    fun showMessage(message: String)

    fun isLoading(): Boolean

    fun isVisible(): Boolean
}
