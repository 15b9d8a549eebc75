/*
 * Keeps only configuration items whose chooser type is the given group.
 */
package app.chooser.listeners

import app.configurator.menu.ConfigurationItem
import app.configurator.menu.MenuItem2
import app.configurator3.PartChooser

class SameGroupFilter(
    private val group: PartChooser.ChooserType
) : (Any?) -> Boolean {
    override fun invoke(input: Any?): Boolean {
        val itemToCheck = input as MenuItem2
        // === compares identity, not equals. A non-MenuItem2 input throws on the cast.
        return itemToCheck is ConfigurationItem && itemToCheck.chooserType === group
    }
}
