package app.configurator3

/** The user's interactions with the configurator's screens. */
interface InteractionController {
    /** The user touched or clicked something of the configurator. */
    fun onUserInteraction()
}
