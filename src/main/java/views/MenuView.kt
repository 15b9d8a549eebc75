package views

import app.ui.callback.ActionDispatcher

/**
 * The configurator screen's menu: the actions it dispatches, the menu, the help and the options
 * panel.
 */
interface MenuView : ActionDispatcher {
    fun openMenu()

    fun showHelp()

    fun showOptions()

    fun hideOptions()
}
