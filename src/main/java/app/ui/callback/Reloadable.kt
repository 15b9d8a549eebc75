/*
 * Declares a single no-argument reload call for its implementers.
 */
package app.ui.callback

interface Reloadable {
    fun reload()
}
