package app.configurator3

import app.filters.FilterView.AccessoryRange

/**
 * Passes the accessory shape and length to the project.
 */
class RangeSetAction(private val controller: ConfiguratorController) :
    (AccessoryRange) -> Unit {
    override fun invoke(range: AccessoryRange) {
        // Negative values mean no selection.
        controller.projectController.setSelectedAccessory(
            range.shape.takeIf { it >= 0L },
            range.length.takeIf { it >= 0L }
        )
    }
}
