/*
 * Presenter lifecycle contract: start, stop, bind, unbind, resume, pause, and saving or restoring
 * state keyed by enum.
 */
package app.presenter

import java.io.Serializable

interface Presenter {
    fun onStart()
    val isStarted: Boolean
    fun stop()
    fun bind()
    fun onResume()
    fun onPause()
    fun unbind()
    fun restoreState(savedInstanceState: Map<Enum<*>, Serializable>?)
    fun saveState(outState: MutableMap<Enum<*>, Serializable>)
}
