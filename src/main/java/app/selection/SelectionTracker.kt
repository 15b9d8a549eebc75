package app.selection

import app.configurator3.PartChooser

/**
 * Follows the selections made in the choosers: the part chooser's root selection, as its
 * navigation last showed it. Its listeners are the views that show them.
 */
class SelectionTracker {
    /** The last root selection tracked; null until the navigation shows one. */
    var current: PartChooser.ChooserSelection? = null
        private set

    fun track(selection: PartChooser.ChooserSelection) {
        current = selection
    }

    /** A view told of the tracked selections. */
    interface SelectionListener
}
