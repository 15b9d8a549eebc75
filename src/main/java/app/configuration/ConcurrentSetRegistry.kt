/*
 * Keeps eleven independent listener sets, one per callback interface, which callers fill and drain
 * directly through the public properties. Each set comes from Guava's Sets.newConcurrentHashSet,
 * so registration and removal may happen on different threads, and iterating a set does not throw
 * when it changes concurrently. removeFromAll unregisters one object from all sets in a single
 * call, or empties the whole registry.
 */
package app.configuration

import app.ui.callback.AccessoryActions
import app.ui.callback.ActionDispatcher
import app.ui.callback.Collapsible
import app.ui.callback.ConfigurationView
import app.ui.callback.Displayable
import app.ui.callback.Loadable
import app.ui.callback.Navigation
import app.ui.callback.ProjectActions
import app.ui.callback.Refreshable
import app.ui.callback.Reloadable
import app.ui.callback.Sharing
import com.google.common.collect.Sets

/**
 * Holds one concurrent set of listeners per listener type.
 */
public class ConcurrentSetRegistry {
    /**
     * A set holds no duplicates, so registering the same listener twice keeps one entry, and a
     * single removal drops it.
     */
    public val displayables: MutableSet<Displayable> = Sets.newConcurrentHashSet()
    public val navigations: MutableSet<Navigation> = Sets.newConcurrentHashSet()
    public val projectActions: MutableSet<ProjectActions> = Sets.newConcurrentHashSet()
    public val sharings: MutableSet<Sharing> = Sets.newConcurrentHashSet()
    public val actionDispatchers: MutableSet<ActionDispatcher> =
        Sets.newConcurrentHashSet()
    public val accessoryActions: MutableSet<AccessoryActions> =
        Sets.newConcurrentHashSet()
    public val collapsibles: MutableSet<Collapsible> = Sets.newConcurrentHashSet()
    public val loadables: MutableSet<Loadable> = Sets.newConcurrentHashSet()
    public val reloadables: MutableSet<Reloadable> = Sets.newConcurrentHashSet()
    public val configurationViews: MutableSet<ConfigurationView> =
        Sets.newConcurrentHashSet()
    public val refreshables: MutableSet<Refreshable> = Sets.newConcurrentHashSet()

    /**
     * Removes the given object from every set, or clears them all when it is null.
     */
    public fun removeFromAll(o: Any?) {
        // Removal is tried on all eleven sets whatever interfaces the object implements, and a set
        // that lacks it is left as it was. Passing null is the only way to empty everything at
        // once.
        if (o != null) {
            displayables.remove(o)
            navigations.remove(o)
            projectActions.remove(o)
            sharings.remove(o)
            actionDispatchers.remove(o)
            collapsibles.remove(o)
            accessoryActions.remove(o)
            loadables.remove(o)
            reloadables.remove(o)
            configurationViews.remove(o)
            refreshables.remove(o)
        } else {
            displayables.clear()
            navigations.clear()
            projectActions.clear()
            sharings.clear()
            actionDispatchers.clear()
            collapsibles.clear()
            accessoryActions.clear()
            loadables.clear()
            reloadables.clear()
            configurationViews.clear()
            refreshables.clear()
        }
    }
}
