/*
 * Drives a search and navigation screen whose items live in a FragmentStack owned by a lazily
 * created controller. showFragment initialises the controller for a user role and opening mode
 * when the controller is not ready or either value changed. Otherwise it links the stack's entries
 * back to fragments already held by the fragment manager and shows the current item again if its
 * fragment is gone. Item display, mode and button events all end in notifyItemChanged, which calls
 * onItemSelected and then each button listener. onPause disposes subscriptions, forgets tracked
 * input views and disables the stack until onStart enables it again.
 */
package app.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.configurator.DisposableRegistry
import app.deeplink.AnimationMode
import app.deeplink.SlideDirection
import app.navigation.stack.FragmentStack
import app.search.ui.BaseView
import app.search.ui.ItemListView
import app.search.ui.ItemView
import app.search.ui.SearchForm
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Search

abstract class BaseNavigationFragment<
        ITEM : FragmentStack.StackItem,
        BUTTON : Enum<*>,
        SEARCH : Search<*>
    > constructor(
    instanceKey: BaseView.NavigationEntry
) : BaseFragmentController(instanceKey), SearchForm<ITEM, BUTTON>, FragmentStack.FragmentManagerProvider {

    val disposables: DisposableRegistry = DisposableRegistry()

    /**
     * Only showFragment sets this, and only with a non-null manager; reads go through
     * getFragmentManager.
     */
    private var fragmentManager: FragmentManager? = null
    val listeners: BaseNavigationFragment<ITEM, BUTTON, SEARCH>.ListenerRegistry =
        ListenerRegistry()

    /**
     * Lazy, so the abstract createController runs on first use and not during construction, when
     * subclass fields are not yet initialised.
     */
    @Suppress("LeakingThis")
    val controller: SearchForm.SearchPanelState<ITEM, BUTTON, SEARCH> by lazy { createController() }
    abstract fun createController(): SearchForm.SearchPanelState<ITEM, BUTTON, SEARCH>

    /**
     * Holds the views tagged with text_inputs_tag_key; getViews returns this same set, and onPause
     * clears it.
     */
    val recycledViews: MutableSet<View> = HashSet()


    final override fun untrackView(view: View) {
        recycledViews.remove(view)
    }

    final override fun collectInputView(view: View) {
        if (view.getTag(R.id.text_inputs_tag_key) != null) {
            recycledViews.add(view)
        }
    }

    /**
     * The stack is cleared before setupNavigation rebuilds it, and ready is set only afterwards,
     * directly on the field rather than through setReady.
     */
    fun setContainerAndMode(userRole: Int, mode: BaseFragment.OpeningMode) {
        openingMode = mode
        controller.selectedIndex = (userRole)
        controller.items?.clear()
        setupNavigation()
        ready = true
    }

    abstract fun setupNavigation()

    /**
     * The parent hook receives the whole hierarchy first, then listeners learn of the new item,
     * and then the selection is propagated.
     */
    final override fun onItemDisplayed(newItem: ITEM, mode: SlideDirection?) {
        onNavigationChanged(
            controller.items!!.hierarchy
        )
        for (listener in listeners.navigationListeners) {
            listener.onItemDisplayed(newItem, mode)
        }
        notifyItemChanged(newItem)
    }

    open fun onNavigationChanged(newNavigation: ArrayList<ITEM>) {}

    final override fun showFragment(userRole: Int, mode: BaseFragment.OpeningMode, fragmentManager: FragmentManager?) {
        if (fragmentManager != null) {
            this.fragmentManager = fragmentManager
        }

        // Example: if the controller is ready with selectedIndex 1, a call for role 2
        // reinitialises and returns. The same role and mode fall through to relinking. When not
        // ready, it initialises and still goes on to relink.
        if (ready) {
            if (controller.selectedIndex != userRole) {
                setContainerAndMode(userRole, mode)
                return
            } else if (openingMode != mode) {
                setContainerAndMode(userRole, mode)
                return
            }
        } else {
            setContainerAndMode(userRole, mode)
        }

        // This is null once state is saved, so relinking is skipped then.
        if (getFragmentManager() != null) {
            val fragmentStack: FragmentStack<ITEM>? = controller.items
            if (fragmentStack != null && fragmentStack.enabled) {
                // This uses the stack's own provider, not this class's stored manager, and throws
                // if that provider returns none.
                val fm = fragmentStack.fragmentManagerProvider!!.getFragmentManager()
                    ?: throw IllegalStateException("No fragment manager provider is present !")
                // The map is rebuilt from scratch: only items whose tag is found in the manager
                // get an entry.
                fragmentStack.fragmentsByKey.clear()
                for (item in fragmentStack.hierarchy) {
                    val key = fragmentStack.keyOf(item!!)
                    val fragment: Fragment? = fm.findFragmentByTag(key)
                    if (fragment != null) {
                        fragmentStack.fragmentsByKey[key] = fragment
                    }
                }
                if (fragmentStack.listener.isInUse()) {
                    val current = fragmentStack.currentItem
                    // If the current item has no live fragment, it is taken out of the hierarchy
                    // and displayed again without animation.
                    if (current != null && !fragmentStack.fragmentsByKey.containsKey(fragmentStack.keyOf(current))) {
                        fragmentStack.hierarchy.remove(current)
                        fragmentStack.displayItem(current, AnimationMode.INSTANT)
                    }
                }
            }
        }
    }

    /**
     * Returns null both when no manager was given and once the manager has saved its state.
     */
    final override fun getFragmentManager(): FragmentManager? {
        val fragmentManager = fragmentManager
        return if (fragmentManager == null || fragmentManager.isStateSaved) {
            null
        } else fragmentManager
    }

    fun notifyItemChanged(item: ITEM) {
        onItemSelected(item)
        for (listener in listeners.buttonListeners) {
            listener.onCurrentItemChanged(item)
        }
    }

    abstract override fun onItemSelected(item: ITEM)

    /**
     * Nothing is written when the controller is not ready, so a later restore finds no keys. The
     * search must be non-null here.
     */
    final override fun onSaveInstanceState(outState: Bundle) {
        if (!ready) {
            return
        }
        super.onSaveInstanceState(outState)
        saveSearchState(outState)
        val key = prefixedKey("BaseNavigation_SEARCH_STATE_KEY")
        val fields = controller.search!!.allFields()
        outState.putSerializable(key, fields)
        outState.putInt(prefixedKey("BaseNavigationController_CONTAINER_KEY"), controller.selectedIndex)
    }


    abstract fun saveSearchState(outState: Bundle)

    final override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // The parent restores the ready flag first, so the check below sees the saved value.
        if (!ready || savedInstanceState == null) {
            return
        }
        restoreSearchState(savedInstanceState)
        // The stored fields are added to the existing search without clearing it.
        controller.search!!.addAll(savedInstanceState.getSerializable(prefixedKey("BaseNavigation_SEARCH_STATE_KEY")) as MutableCollection<out Nothing>)
        controller.selectedIndex = savedInstanceState.getInt(
            prefixedKey("BaseNavigationController_CONTAINER_KEY"), -1
        )
        // A missing index reads as -1. Only an index above 0 rebuilds navigation. For example, a
        // saved 0 resets ready to false, so the next showFragment reinitialises.
        if (controller.selectedIndex > 0) {
            setupNavigation()
            ready = true
        } else {
            controller.selectedIndex = 0
            ready = false
        }
    }

    abstract fun restoreSearchState(savedInstanceState: Bundle)

    override fun onStart() {
        val fragmentStack: FragmentStack<ITEM>? = controller.items
        fragmentStack?.enabled = true
    }

    override fun onPause() {
        disposables.disposeAll()
        recycledViews.clear()
        val fragmentStack: FragmentStack<ITEM>? = controller.items
        fragmentStack?.enabled = false
    }

    final override fun getViews(): MutableSet<View> {
        return recycledViews
    }

    final override fun onSearchReset() {
        val fragmentStack: FragmentStack<ITEM>? = controller.items
        if (fragmentStack != null) {
            val current = fragmentStack.currentItem
            if (current != null) {
                onItemDisplayed(current, null)
            }
        }
    }

    final override fun onSearchCleared() {
        val fragmentStack: FragmentStack<ITEM>? = controller.items
        if (fragmentStack != null) {
            val current = fragmentStack.currentItem
            if (current != null) {
                notifyItemChanged(current)
            }
        }
    }

    override fun onItemClicked(item: ITEM) {
        // Clicks are ignored while the activity is busy; an activity must be bound.
        if (!activity!!.isBusy()) {
            controller.items?.displayItem(item)
        }
    }

    /**
     * A listener that implements both interfaces goes into both sets; the sets ignore duplicates.
     */
    override fun onValueUpdated(listener: Any) {
        if (listener is ItemView<*>) {
            listeners.buttonListeners.add(listener as ItemView<ITEM>)
        }
        if (listener is ItemListView<*>) {
            listeners.navigationListeners.add(listener as ItemListView<ITEM>)
        }
    }

    override fun onFieldChanged(listener: Any) {
        listeners.buttonListeners.remove(listener)
        listeners.navigationListeners.remove(listener)
    }

    final override fun onModeSelected(mode: BUTTON) {
        // This marks the mode as forced false; onButtonClicked removes the forced state instead.
        // Both then notify listeners of the current item again.
        controller.buttonStates.buttonsForcedStates[mode] = false
        val current = controller.items?.currentItem
        if (current != null) {
            notifyItemChanged(current)
        }
    }

    final override fun onButtonClicked(mode: BUTTON) {
        controller.buttonStates.buttonsForcedStates.remove(mode)
        val current = controller.items?.currentItem
        if (current != null) {
            notifyItemChanged(current)
        }
    }

    /**
     * True if any navigation listener is in use; false when there are none.
     */
    final override fun isInUse(): Boolean {
        for (listener in listeners.navigationListeners) {
            if (listener.isInUse()) {
                return true
            }
        }
        return false
    }

    final override fun onHomeLeft() {
        for (listener in listeners.navigationListeners) {
            listener.onHomeLeft()
        }
    }

    /**
     * An inner class, so the sets are typed with the enclosing ITEM parameter.
     */
    inner class ListenerRegistry {
        val buttonListeners = HashSet<ItemView<ITEM>>()
        val navigationListeners = HashSet<ItemListView<ITEM>>()
    }

    companion object
}
