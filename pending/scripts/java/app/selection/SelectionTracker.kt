package app.selection

import app.configurator3.PartChooser

/**
 * The chooser selection that the part chooser's navigation last showed at its root section.
 */
class SelectionTracker {
    /** What follows the tracked chooser selections (the configuration screen). */
    interface SelectionListener

    var selection: PartChooser.ChooserSelection? = null
        private set

    fun track(selection: PartChooser.ChooserSelection) {
        this.selection = selection
    }
}
