/*
 * Declares a single no-argument refresh call for whatever implements it.
 */
package app.ui.callback

interface Refreshable {
    fun refresh()
}
