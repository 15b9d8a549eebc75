package configurator.listeners

/** Told when the selection colors have been sent to the engine again. */
interface SelectionColorsListener {
    fun onSelectionColorsChanged()
}
