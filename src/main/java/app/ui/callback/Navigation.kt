package app.ui.callback

/**
 * Menu, back and settings navigation callbacks, none of which take arguments.
 */
interface Navigation {
    fun closeMenu()
    fun openMenu()
    fun goBack()
    fun openSettings()

    /** Keys of the subscriptions that navigation holds. */
    enum class Key {
        NEXT_PREVIOUS_CONFIGURATION,
    }
}
