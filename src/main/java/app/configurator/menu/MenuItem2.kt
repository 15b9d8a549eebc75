/*
 * Base class for menu entries. Items sort by ItemType.baseOrder and use compareSameType only
 * within one type. The final equals and hashCode check the type, then defer to each subclass's
 * isSameItem and identityHash, which must rely on the same fields.
 */
package app.configurator.menu

import app.util.DateUtils

abstract class MenuItem2(val type: ItemType) : Comparable<MenuItem2> {
    /**
     * selected and visible can change but are left out of equals and hashCode, so toggling them
     * does not change an item's place in a hashed set.
     */
    var selected: Boolean = false
    var visible: Boolean = true

    abstract val label: String?
    abstract val iconResId: Int?

    override fun compareTo(other: MenuItem2): Int =
        when {
            this.type == other.type -> compareSameType(other)
            else -> this.type.baseOrder.compareTo(other.type.baseOrder)
        }

    abstract fun compareSameType(other: MenuItem2): Int

    final override fun equals(other: Any?): Boolean =
        when {
            other !is MenuItem2 -> false
            this.type != other.type -> false
            !this.isSameItem(other) -> false
            else -> true
        }

    abstract fun isSameItem(other: MenuItem2): Boolean

    final override fun hashCode(): Int =
        DateUtils.combineHash(DateUtils.combineHash(0, this.type), identityHash())

    abstract fun identityHash(): Int

    /**
     * MAIN_MENU sorts first because compareTo reads baseOrder, not the order in which the
     * constants are declared.
     */
    enum class ItemType(val baseOrder: Int) {
        CONFIGURABLE_TARGETS(1),
        CONFIGURATION(2),
        MAIN_MENU(0),
    }
}
