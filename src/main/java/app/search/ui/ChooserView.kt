/*
 * Lets callers query visibility, set a PartChooser configuration, clear it, and show or hide it.
 */
package app.search.ui

import app.configurator3.PartChooser

interface ChooserView {
    fun isVisible(): Boolean
    fun setConfiguration(configuration: PartChooser.ChooserConfiguration)
    fun clearChooser()
    fun showChooser()
    fun hideChooser()
}
