package views

import app.ui.callback.Displayable

/**
 * The configurator screen's toolbox: shown or hidden with its buttons, collapsed, and the price.
 */
interface ToolboxView : Displayable {
    fun setToolboxDisplayed(displayed: Boolean)

    fun setCollapsed(collapsed: Boolean)

    fun showPrice()
}
