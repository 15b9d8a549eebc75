/*
 * Keeps the configurator's listeners in eleven insertion-ordered sets, one per listener interface,
 * so each kind is notified in the order its listeners were added. One call removes a listener from
 * every set, and passing null empties them all.
 */
package configurator.managers

import configurator.listeners.CameraListener
import configurator.listeners.AccessoryListener
import configurator.listeners.ConfiguratorListener
import configurator.listeners.DirectSendListener
import configurator.listeners.DisplayListener
import configurator.listeners.InputListener
import configurator.listeners.LoadingListener
import configurator.listeners.ProjectListener
import configurator.listeners.ResetListener
import configurator.listeners.SelectionColorsListener
import configurator.listeners.StateListener

/**
 * The configurator's listeners, one ordered set per kind. A listener of several kinds sits in
 * each matching set.
 */
class ListenerManager {
    /**
     * A LinkedHashSet keeps insertion order and ignores a second add of the same listener.
     */
    val configuratorListeners = LinkedHashSet<ConfiguratorListener>()
    val loadingListeners = LinkedHashSet<LoadingListener>()
    val directSendListeners = LinkedHashSet<DirectSendListener>()
    val displayListeners = LinkedHashSet<DisplayListener>()
    val inputListeners = LinkedHashSet<InputListener>()
    val accessoryListeners = LinkedHashSet<AccessoryListener>()
    val stateListeners = LinkedHashSet<StateListener>()
    val projectListeners = LinkedHashSet<ProjectListener>()
    val selectionColorsListeners = LinkedHashSet<SelectionColorsListener>()
    val cameraListeners = LinkedHashSet<CameraListener>()
    val resetListeners = LinkedHashSet<ResetListener>()

    /**
     * Built anew on each access and lists each set once; a new set has to be added here for remove
     * to reach it.
     */
    private val all get() = listOf<MutableSet<*>>(
        configuratorListeners, loadingListeners, directSendListeners, displayListeners,
        inputListeners, accessoryListeners, stateListeners, projectListeners,
        selectionColorsListeners, cameraListeners, resetListeners,
    )

    /** Removes [listener] from every set; null (on unbind) empties them all. */
    fun remove(listener: Any?) {
        for (set in all) {
            // Removing a listener that a set does not hold leaves that set unchanged.
            if (listener == null) set.clear() else set.remove(listener)
        }
    }
}
