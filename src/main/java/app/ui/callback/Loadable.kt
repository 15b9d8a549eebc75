/*
 * Marks the start and end of a load with two callbacks.
 */
package app.ui.callback

interface Loadable {
    fun onLoadStart()

    fun onLoadEnd()
}
