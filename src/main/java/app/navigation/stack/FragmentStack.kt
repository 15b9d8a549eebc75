package app.navigation.stack

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.deeplink.AnimationMode
import app.deeplink.SlideDirection
import app.search.ui.ItemListView
import app.search.ui.BaseView.NavigationEntry
import com.google.common.collect.Lists
import com.talrerel.quadenix.android.acova.R
import java.io.Serializable
import kotlin.math.max
import kotlin.math.min

/**
 * All fragments displayed in a stack. One instance manages historisation of a stack of similar fragments.
 * Each item contained in this class should represent a
 * page.
 *
 * @param <ITEM> a serializable object that can be converted into a [Fragment]
 */
abstract class FragmentStack<ITEM : FragmentStack.StackItem>(
    private val containerId: Int,
    val listener: ItemListView<ITEM>,
    val fragmentManagerProvider: FragmentManagerProvider,
    val targetedController: NavigationEntry
) {
    /**
     * Pages in display order; the last is current, the one before it is previous.
     */
    val hierarchy = ArrayList<ITEM>(5)
    /**
     * Fragments cached by keyOf, reused when an item is shown again.
     */
    val fragmentsByKey = HashMap<String, Fragment>(5)

    var enabled = true

    /**
     * Display one [ITEM], this will replace the current one and will create the associated [Fragment] if
     * needed.
     *
     * @param itemToDisplay The item to display.
     */
    @JvmOverloads
    fun displayItem(itemToDisplay: ITEM, animType: AnimationMode = AnimationMode.ANIMATE) {
        displayItemInternal(itemToDisplay, false, false, animType)
    }

    /**
     * Display a list of items and set the one before the last one as the "previous" one.
     */
    @JvmOverloads
    fun displayItems(
        itemsToDisplay: List<ITEM>,
        animType: AnimationMode = AnimationMode.ANIMATE,
        smartSlide: Boolean = false
    ) {
        // Only the last item is committed and reported; earlier ones are just pushed. With
        // smartSlide the first item empties the hierarchy, so the list becomes the whole stack.
        for ((index, item) in itemsToDisplay.withIndex()) {
            displayItemInternal(
                item = item,
                smartSlide = index == 0 && smartSlide,
                doPause = index != itemsToDisplay.size - 1,
                animType = animType)
        }
    }

    /**
     * Remove the current [ITEM] and the associated [Fragment]. Load the previous [ITEM], create its
     * associated [Fragment] if needed and replace the current [Fragment].
     *
     * @return true if success
     */
    fun goBack() = navigateBack(false)

    /**
     * Fewer than two items leaves nothing to go back to.
     */
    val isAtRoot: Boolean
        get() = hierarchy.size < 2

    fun navigateBack(forceToHome: Boolean): Boolean {
        if (!enabled) {
            // is disabled. fail the back navigation, leave the error handling to the caller
            return false
        }
        if (!isAtRoot) {
            // Redisplaying an item already in the hierarchy pops everything after it.
            val itemToDisplay = hierarchy[if (forceToHome) 0 else hierarchy.size - 2]
            displayItem(itemToDisplay)
            return true
        }
        return false
    }

    private fun displayItemInternal(
        item: ITEM,
        smartSlide: Boolean,
        doPause: Boolean,
        animType: AnimationMode
    ) {
        // Works on a one-item list, so itemsToDisplay is never empty here.
        val itemsToDisplay: List<ITEM> = Lists.newArrayList(item)
        // enabled / empty check
        if (!enabled || itemsToDisplay.isEmpty()) {
            return
        }

        val lastItem = itemsToDisplay[itemsToDisplay.size - 1]

        // The item is already current; a smart slide with history still redoes the hierarchy.
        if (hierarchyEndsWith(itemsToDisplay, true) && !(smartSlide && hierarchy.size > 1)) {
            // already displayed, only notify the listener
            if (!doPause) {
                listener.onItemDisplayed(lastItem, SlideDirection.NORMAL)
            }
        } else {
            // load / insert the apropriate fragments in position.
            fragmentManagerProvider.getFragmentManager()
                ?.let { fm: FragmentManager ->
                    var orientation: SlideDirection?

                    var popped = false
                    val level: Int?
                    // ========================================= pop handling
                    // smart slide: clear the whole hierarchy
                    if (smartSlide) {
                        level = -1
                        // Level -1 is clamped to 0, so the whole hierarchy is removed.
                        popped = popToLevel(-1, keyOf(lastItem))
                    } else {
                        // pop back to where the new items already are in the hierarchy
                        val hierarchyEndsWithItems = hierarchyEndsWith(itemsToDisplay, false)
                        level = if (hierarchyEndsWithItems)
                            // indexOf takes the first match, so a duplicated item cuts the stack
                            // back to its earliest position.
                            hierarchy.indexOf(itemsToDisplay.get(0))
                        else
                            null
                    }
                    // A new item leaves level null: nothing is popped and it is pushed on top.
                    if (level != null) {
                        popped = popToLevel(level, keyOf(lastItem))
                    }
                    // add items
                    hierarchy.addAll(itemsToDisplay)

                    // The popped item's key was kept in the cache, so going back reuses its
                    // fragment.
                    val fragment = fragmentsByKey[keyOf(lastItem)] ?: createFragment(lastItem)
                    val previousTag = keyOf(lastItem)
                    fragmentsByKey[previousTag] = fragment

                    // Paused items are in the hierarchy and cache but get no transaction or
                    // listener call.
                    if (!doPause) {
                        var fTransaction = fm.beginTransaction()
                        if (animType == AnimationMode.ANIMATE) {
                            // Going back slides right; going forward with history slides left; a
                            // lone root gets no custom animation.
                            if (popped) {
                                fTransaction = fTransaction.setCustomAnimations(
                                    R.anim.slide_in_right,
                                    R.anim.slide_out_right
                                )
                            } else if (hierarchy.size > 1) {
                                fTransaction = fTransaction.setCustomAnimations(
                                    R.anim.slide_in_left,
                                    R.anim.slide_out_left
                                )
                            }
                        }

                        fTransaction
                            .replace(containerId, fragment, previousTag)
                            .commit()

                        orientation =
                            if (popped) SlideDirection.REVERSE else if (hierarchy.size > 1) SlideDirection.NORMAL else null

                        listener.onItemDisplayed(lastItem, orientation)
                        val previousItem = this.previousItem
                        // Fires only on forward moves away from a home item.
                        if (!popped && previousItem != null && (previousItem.isHomeItem)) {
                            listener.onHomeLeft()
                        }
                    }
                }
        }
    }

    private fun popToLevel(level: Int, key: String): Boolean {
        // Clamped into [0, size - 1]; on an empty hierarchy nothing is removed and the result is
        // false.
        val index = max(0, min(hierarchy.size - 1, level))
        var count = 0
        val it = hierarchy.listIterator(index)
        while (it.hasNext()) {
            count++
            val keyToRemove = keyOf(it.next())
            // The fragment about to be shown keeps its cache entry.
            if (keyToRemove != key) {
                fragmentsByKey.remove(keyToRemove)
            }
            it.remove()
        }
        // More than one removal means the target and later pages went, e.g. [A,B,C] popped from A
        // removes 3 items, so the move counts as back.
        return count > 1
    }

    /**
     * remove all items from memory and the fragment displayed in the container, if any.
     */
    fun clear() {
        hierarchy.clear()
        // Commits allowing state loss, so clearing also works after state is saved.
        fragmentsByKey.clear()
        // remove from display if present
        fragmentManagerProvider.getFragmentManager()?.let { fm ->
            fm.findFragmentById(containerId)?.let { displayedFragment ->
                fm.beginTransaction().remove(displayedFragment).commitAllowingStateLoss()
            }
        }
    }

    abstract fun createFragment(item: ITEM): Fragment

    val currentItem: ITEM?
        get() = if (hierarchy.isEmpty()) null else hierarchy[hierarchy.size - 1]

    val previousItem: ITEM?
        get() = if (hierarchy.size < 2) null else hierarchy[hierarchy.size - 2]

    /**
     * Return true if `this` hierarchy ends with `with`'s hierarchy.
     *
     * @param with       the hierarchy we want to check if `this` ends with
     * @param withOffset true to align on the end of the hierarchy, false to align on the position of the last
     * item of `with` in the hierarchy
     */
    private fun hierarchyEndsWith(with: List<ITEM>, withOffset: Boolean): Boolean {
        // Example: hierarchy [A,B,C] and with [B] give false with offset (C is last) and true
        // without (B is at index 1).
        if (hierarchy.size < with.size || with.isEmpty()) {
            return false
        }
        var currentIndex = if (withOffset) hierarchy.size - 1 else hierarchy.indexOf(with.get(with.size - 1))
        if (currentIndex < 0) {
            return false
        }
        for (i in with.indices.reversed()) {
            if (with[i] != hierarchy[currentIndex]) {
                return false
            }
            currentIndex--
        }
        return true
    }

    /**
     * Clear the stack if it is unused: the fragment manager is null, neither [strict] is true nor the listener
     * is in use, or the hierarchy is empty.
     *
     * @param strict if true, the stack is considered in use whatever the listener says
     * @return true if the stack has been cleared.
     */
    fun clearIfUnused(strict: Boolean): Boolean {
        // Cleared when there is no fragment manager, when neither strict nor the listener marks it
        // in use, or when it is empty.
        val shouldClear = fragmentManagerProvider.getFragmentManager() == null ||
                !(strict || listener.isInUse()) ||
                hierarchy.isEmpty()
        if (shouldClear) {
            clear()
        }
        return shouldClear
    }

    /**
     * Key under which to put `this` `item`'s associated fragment.
     */
    abstract fun keyOf(item: ITEM): String

    /**
     * An item contained in a [FragmentStack].
     */
    interface StackItem : Serializable {
        /**
         * true if `this` item is the home item.
         */
        val isHomeItem: Boolean
    }

    /**
     * Provider for the target fragment manager.
     */
    interface FragmentManagerProvider {
        fun getFragmentManager(): FragmentManager?
    }
}
