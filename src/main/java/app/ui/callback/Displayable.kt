/*
 * Declares a visibility setter and a separate hide call for views.
 */
package app.ui.callback

interface Displayable {
    fun setVisible(visible: Boolean)

    fun hide()
}
