package app.adapter

import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import app.list.ListItem
import java.util.ConcurrentModificationException

/**
 * Maintains a list of selected items.
 */
class SelectionActionMode<I : ListItem<*, *>>(
    private val adapter: SectionedAdapter<I>,
    var listener: SelectionActionModeListener?,
    val mMode: SelectionMode
) : ActionMode.Callback {

    /**
     * CLOSED versus OPENED decides whether clicks change the selection in
     * MULTIPLE_SELECTION_ACTION_MODE.
     */
    enum class ActionModeState {
        CLOSED,
        OPENED
    }

    interface SelectionActionModeListener {
        fun onActionModeDestroyed()
        fun onActionItemSelected()
        fun onCreateActionMode(mode: ActionMode, menu: Menu)
    }

    /**
     * Only MULTIPLE_SELECTION_ACTION_MODE goes through an ActionMode; the other modes select
     * directly on click.
     */
    enum class SelectionMode {
        NONE,
        SINGLE_SELECTION,
        MULTIPLE_SELECTION,
        MULTIPLE_SELECTION_ACTION_MODE
    }

    var state = ActionModeState.CLOSED
    var actionMode: ActionMode? = null

    constructor(adapter: SectionedAdapter<I>, mode: SelectionMode) : this(adapter, null, mode)

    /**
     * Clears the current selection.
     * @param preventRecursiveCall if true, we won't recur
     * @return true if the operation was successful
     */
    fun clearSelection(preventRecursiveCall: Boolean = false): Boolean {
        // Reports whether anything was selected before clearing.
        var canClearSelection = adapter.selectedCount > 0
        try {
            if (canClearSelection) {
                adapter.clearSelection()
            }
        } catch (e: ConcurrentModificationException) {
            // A ConcurrentModificationException leads to exactly one retry. The nested call
            // ignores a second one, and its result is returned instead.
            if (!preventRecursiveCall) {
                canClearSelection = clearSelection(true)
            }
        }
        return canClearSelection
    }

    /**
     * Clears previous selection, then set this one.
     * @param items to update the selection with
     * @return true if at least one position was updated
     */
    fun updateSelection(items: List<I>): Boolean {
        val positionsToUpdate = mutableSetOf<Int>()
        val selectedPositions = adapter.selectedPositions
        // Items the adapter cannot find (position below 0) are ignored.
        val updatedPositions = items.mapNotNull {
            val position = adapter.positionOf(it)
            if (position >= 0) position else null
        }

        (selectedPositions.toMutableList() - updatedPositions).forEach {
            if (adapter.isSelected(it)) {
                adapter.toggleSelection(it)
                positionsToUpdate.add(it)
            }
        }

        updatedPositions.forEach {
            if (adapter.isSelected(it).not()) {
                adapter.toggleSelection(it)
                positionsToUpdate.add(it)
            }
        }

        // Notifications are sent only after all toggles. The set notifies each changed position
        // once.
        positionsToUpdate.forEach {
            adapter.notifyItemChanged(it)
        }

        return positionsToUpdate.isNotEmpty()
    }

    /**
     * Handle an item click, selecting item depending on the current selection mode.
     * @param item the clicked item
     * @return true if the click was handled by an opened action mode
     */
    fun handleItemClick(item: I): Boolean {
        var itemSelected = false
        when (mMode) {
            // Only this branch returns true, and only while the action mode is open. The click
            // toggles the item, and the action mode closes when the selection becomes empty.
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> {
                if (state == ActionModeState.OPENED) {
                    itemSelected = true
                    selectItemAt(item)

                    if (adapter.selectedCount > 0) {
                        updateTitle()
                    } else {
                        actionMode?.finish()
                    }
                }
            }
            SelectionMode.MULTIPLE_SELECTION -> selectItemAt(item)
            // toggleItem only ever selects, so clicking an already selected item keeps it
            // selected.
            SelectionMode.SINGLE_SELECTION -> toggleItem(item)
            SelectionMode.NONE -> Unit
            else -> throw IllegalArgumentException("Unsupported action mode : $mMode")
        }
        return itemSelected
    }

    /**
     * Select an item.
     * [adapter]'s selection is modified in the following cases :
     * - currently selection mode is [MULTIPLE_SELECTION_ACTION_MODE] and an [ActionMode] is currently opened
     * (in this case, the item is selected if it isn't already)
     * - currently selection mode is [MULTIPLE_SELECTION] or [SINGLE_SELECTION]
     * In all other cases, an error is logged.
     */
    fun selectItem(item: I) {
        when (mMode) {
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> when (state) {
                ActionModeState.OPENED -> {
                    // toggleItem never deselects. The count check still closes the action mode if
                    // the selection was already empty.
                    toggleItem(item)
                    if (adapter.selectedCount > 0) {
                        updateTitle()
                    } else {
                        actionMode?.finish()
                    }
                }
                ActionModeState.CLOSED -> Log.e(
                    "RecyclerActionMode",
                    "Cannot select item : MultipleSelection not opened."
                )
            }
            SelectionMode.MULTIPLE_SELECTION,
            SelectionMode.SINGLE_SELECTION -> toggleItem(item)
            SelectionMode.NONE -> Log.e(
                "RecyclerActionMode",
                "Cannot select item : no action mode selected."
            )
            else -> throw IllegalArgumentException("Unsupported action mode : $mMode")
        }
    }

    /**
     * Toggle an item : selects the item if it's not already selected
     * @param item item to be toggled
     */
    private fun toggleItem(item: I) {
        val position = adapter.positionOf(item)
        // Already selected items are left untouched and not notified.
        if (adapter.isSelected(position).not()) {
            selectPosition(position)
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * Select a position : if we're not in [SelectionMode.MULTIPLE_SELECTION_ACTION_MODE] and no item is selected,
     * [SectionedAdapter.setSelectionMode] is called with 2 for multiple selection or 1 for single selection.
     * If the given position is the only selected one, the selection state is reset to 0.
     * This method throws an [IllegalArgumentException] if no selection mode is set.
     * @param position the position to be selected
     */
    fun selectPosition(position: Int) {
        val selectedPositions = adapter.selectedPositions
        // Selection state is read before the toggle. Example: if only 4 is selected,
        // selectPosition(4) resets the state to 0 and then deselects 4. In action mode the state
        // is left to onDestroyActionMode.
        if (mMode != SelectionMode.MULTIPLE_SELECTION_ACTION_MODE) {
            if (selectedPositions.isEmpty()) {
                when (mMode) {
                    SelectionMode.MULTIPLE_SELECTION_ACTION_MODE,
                    SelectionMode.MULTIPLE_SELECTION -> adapter.setSelectionMode(2)
                    SelectionMode.SINGLE_SELECTION -> adapter.setSelectionMode(1)
                    SelectionMode.NONE -> throw IllegalArgumentException("Cannot start selection : no action mode selected")
                    else -> throw IllegalArgumentException("Unsupported action mode : $mMode")
                }
            } else if (selectedPositions.size == 1 && selectedPositions.contains(position)) {
                adapter.setSelectionMode(0)
            }
        }

        adapter.toggleSelection(position)
    }

    /**
     * Selects item at given position : retrieves it's clicked position, or uses it's own position.
     * @param item the clicked item
     * @param position position of the given item, or -1 if it's not in current list
     */
    private fun selectItemAt(item: I, position: Int = adapter.positionOf(item)) {
        selectPosition(position)
    }

    /**
     * Finish selection, de-selecting all items.
     * @throws IllegalArgumentException if the selection mode is not supported
     */
    @Suppress("unused")
    fun finishSelection() {
        when (mMode) {
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> {
                // Does nothing unless the action mode is open. Finishing it then runs
                // onDestroyActionMode.
                if (state == ActionModeState.OPENED) {
                    clearSelection()
                    actionMode?.finish()
                }
            }
            SelectionMode.MULTIPLE_SELECTION,
            SelectionMode.SINGLE_SELECTION,
            SelectionMode.NONE -> {
                clearSelection()
            }
            else -> throw IllegalArgumentException("Unsupported action mode : $mMode")
        }
    }

    /**
     * Update this's [ActionMode] title
     */
    fun updateTitle() {
        // The title is the number of selected items, e.g. "3".
        actionMode?.title = adapter.selectedCount.toString()
    }

    ///////////////////////////////////////////////////////////////////////////
    // ActionMode Callback
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        listener?.onCreateActionMode(mode, menu)
        // Kept so updateTitle and finish can reach the open mode.
        actionMode = mode
        state = ActionModeState.OPENED
        updateTitle()
        // Returning true lets the action mode start.
        return true
    }

    /**
     * Returning false reports that the menu was not changed.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onDestroyActionMode(mode: ActionMode) {
        // The listener is told first, then the selection is cleared, the state is reset to 0 and
        // the mode reference is dropped.
        listener?.onActionModeDestroyed()
        clearSelection()
        adapter.setSelectionMode(0)
        state = ActionModeState.CLOSED
        actionMode = null
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when (item.itemId) {
        }
        listener?.onActionItemSelected()
        // Returning false reports the menu click as not consumed here.
        return false
    }
}
