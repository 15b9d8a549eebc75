/*
 * Sets the selected accessory from a range's root id and id.
 */
package app.configurator3

import app.manipulation.ProcessChain.ProcessKey as AccessoryRange

class RangeSetAction(private val controller: ConfiguratorController) :
    (AccessoryRange) -> Unit {
    override fun invoke(range: AccessoryRange) {
        // Negative values mean no selection.
        controller.projectController.setSelectedAccessory(
            range.rootId.takeIf { it >= 0L },
            range.id.takeIf { it >= 0L }
        )
    }
}
