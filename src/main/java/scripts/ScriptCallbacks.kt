package scripts

/**
 * What the screenshot generator's screens ask of the scripts: whether output is left, whether its
 * zip is there, and the messages to show.
 */
interface ScriptCallbacks {
    /** Output (a zip or result files) is left. */
    val isLoading: Boolean

    fun hasScriptZip(): Boolean

    fun showMessage(message: String)
}
