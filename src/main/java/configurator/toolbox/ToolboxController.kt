package configurator.toolbox

import app.configurator4.ConfiguratorView.Toolbox
import app.configurator4.InAppConfiguration as PartChooserTarget

/**
 * The toolbox panel of the configurator (catalog, configuration, recap, settings...) and the
 * flags of its banner and 3D points.
 */
interface ToolboxController {
    var currentToolbox: Toolbox

    fun toggleToolbox(toolbox: Toolbox)

    fun setToolbox(toolbox: Toolbox)

    /** Opens the part chooser for the target (the toolbox opened or not). */
    fun openPartChooser(target: PartChooserTarget, opened: Boolean)

    /** Shows the toolbox again as it was (after a restore or a new display). */
    fun restoreDisplay()
}
