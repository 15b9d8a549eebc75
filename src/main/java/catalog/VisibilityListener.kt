/*
 * Single callback reporting whether something became visible or hidden.
 */
package catalog

interface VisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
