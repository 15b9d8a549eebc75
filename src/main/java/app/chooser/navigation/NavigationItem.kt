package app.chooser.navigation

import app.configurator.menu.ConfigurableTargetItem
import app.configurator3.PartChooser
import app.configurator4.InAppConfiguration
import app.navigation.stack.FragmentStack
import app.search.ui.PartChooserView
import app.util.DateUtils
import app.util.ObjectUtils

/**
 * Navigation infos for an item : the mode used to display the content (list of items /
 * categories) and optionally the part ID and section ID to go back to a specific position in the
 * fragment list.
 */
class NavigationItem(
    @JvmField val displayMode: DisplayMode,
    /** The section ID, or null for the first section.  */
    @JvmField val sectionId: Long? = null,
    /** The part ID if available.  */
    @JvmField val itemId: Long? = null,
    /** If the item is targeted to a specific configurator.  */
    configuration: InAppConfiguration? = null,
    /** If the item is targeted on a specific tab in the chooser.  */
    @JvmField val filter: ConfigurableTargetItem.TabType? = null
) : FragmentStack.StackItem {
    /** The cached position ID of the item if known, null otherwise.  */
    @JvmField
    var cachedIndex: Int? = null

    /**
     * A category with sub-categories opens as a category list, others as an item list; its id
     * becomes itemId.
     */
    constructor(sectionId: Long, category: PartChooser.ChooserCategory) : this(
        if (category.hasSubCategories()) DisplayMode.CATEGORIES_OF_SECTION else DisplayMode.ITEMS,
        sectionId,
        category.id
    )

    /** @param data The current chooser state.
     *
     * @return The category with [getItemId] as ID in the sub-tree of the section root category, or null if
     * there is no item ID.
     */
    fun findCategory(data: PartChooserView.PartChooserState): PartChooser.ChooserCategory? {
        // Null when itemId, the section or its root category is absent; findSection uses sectionId
        // as an index, so an out-of-range one also gives null.
        return itemId?.let { findSection(data)?.rootCategory?.findCategory(it) }
    }

    /** @param data The current chooser state.
     *
     * @return The selection corresponding with this item section id.
     */
    fun findSection(data: PartChooserView.PartChooserState): PartChooser.ChooserSelection? =
        if (sectionId == null) data.selections.firstOrNull() else data.selections.getOrNull(sectionId.toInt())

    /**
     * Where this item stands in the chooser: its section's name, then its category's label,
     * joined by " > ". Null when it has neither.
     */
    fun path(data: PartChooserView.PartChooserState): Path? {
        val steps = listOfNotNull(
            findSection(data)?.section?.name?.takeIf { it.isNotBlank() },
            findCategory(data)?.label?.takeIf { it.isNotBlank() }
        )
        return if (steps.isEmpty()) null else Path(steps.joinToString(" > "))
    }

    /** A navigation path, as shown under the chooser's title. */
    class Path(val text: String)

    /**
     * Equality ignores configuration, filter and cachedIndex, so items differing only in those
     * compare equal.
     */
    public override fun equals(other: Any?): Boolean {
        if (other != null && other is NavigationItem) {
            if (!ObjectUtils.areEqual(displayMode, other.displayMode)) {
                return false
            }

            if (!ObjectUtils.areEqual(sectionId, other.sectionId)) {
                return false
            }

            return ObjectUtils.areEqual(itemId, other.itemId)
        }
        return false

    }

    /**
     * Hashes the same three fields equals compares, in the same order.
     */
    override fun hashCode(): Int {
        var hash = 0
        hash = DateUtils.combineHash(hash, displayMode)
        hash = DateUtils.combineHash(hash, sectionId)
        hash = DateUtils.combineHash(hash, itemId)
        return hash
    }

    /**
     * Returns -1 when itemId is null; this value also ends up in fragment tags.
     */
    fun getItemId(): Long {
        return itemId ?: -1
    }

    /**
     * Navigation items are never the home item of the stack.
     */
    override val isHomeItem: Boolean get() = false

    /**
     * Mode of display used in the chooser.
     */
    enum class DisplayMode {
        /** List of part items  */
        SPRINGBOARD_ITEMS(true),

        /** List of categories for a selection section.  */
        CATEGORIES_OF_SECTION(false),

        /** List of items for a category or a selection section.  */
        ITEMS(true),

        /** List of configurable targets.  */
        CONFIGURABLE_TARGETS(false);

        private val displaysSearchResults: Boolean

        /**
         * @param displaysSearchResults if the child has a list of items on which a search may be
         * applied.
         */
        private constructor(displaysSearchResults: Boolean) {
            this.displaysSearchResults = displaysSearchResults
        }

        fun displaysSearchResults(): Boolean {
            return displaysSearchResults
        }
    }
}
