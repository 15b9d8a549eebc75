/*
 * Declares two switches for a view: collapsed state and enabled state.
 */
package app.ui.callback

interface Collapsible {
    fun setCollapsed(collapsed: Boolean)

    fun setEnabled(enabled: Boolean)
}
