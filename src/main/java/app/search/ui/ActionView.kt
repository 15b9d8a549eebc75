/*
 * Declares three argument-less callbacks, show, hide and refresh, for a view to implement.
 */
package app.search.ui

interface ActionView {
    fun show()
    fun hide()
    fun refresh()
}
