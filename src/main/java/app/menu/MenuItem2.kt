/*
 * Describes one menu entry as an immutable, serializable value made of type, position, icon and
 * label resource ids, and visibility, ordered by position when sorted. Items come only from the
 * companion's create, which picks the icon and label for each type and records the result as the
 * current item for that type. forType later returns that recorded item.
 */
package app.menu

import com.talrerel.quadenix.android.acova.R
import java.io.Serializable

/**
 * The constructor is private, so every instance passes through create and stays in the cache until
 * a later create for the same type replaces it.
 */
class MenuItem2 private constructor(
    val type: ItemType,
    val position: Int,
    val iconRes: Int,
    val labelRes: Int,
    val visible: Boolean
) : Serializable, Comparable<MenuItem2> {
    /**
     * Orders by position alone, while equals compares all five fields. Two different items at one
     * position therefore compare as 0, and a sorted set keeps only one of them.
     */
    override fun compareTo(other: MenuItem2): Int {
        return this.position.compareTo(other.position)
    }

    /**
     * create uses an exhaustive when over these constants, so a new constant without a branch
     * there fails to compile.
     */
    enum class ItemType {
        BOOKMARKS, CART, CATALOG, HOME, OPEN_MINICONFIG_PROJECT, PROJECTS, SEARCH, SETTINGS, STORE_SHARE, WEB_LINK, YOUR_FEEDBACK
    }

    override fun equals(other: Any?): Boolean {
        if (other !is MenuItem2) return false
        return (type == other.type) && (iconRes == other.iconRes) && (labelRes == other.labelRes) && (visible == other.visible) && (position == other.position)
    }

    /**
     * Mixes the same fields that equals compares, so equal items hash alike. type.hashCode() is
     * the enum's identity hash, so the value can differ between process runs.
     */
    override fun hashCode(): Int {
        var result = position
        result = 31 * result + type.hashCode()
        result = 31 * result + iconRes
        result = 31 * result + labelRes
        result = 31 * result + (if (visible) 1 else 0)
        return result
    }

    companion object MenuItemFactory {
        /**
         * Keeps one entry per type, holding the item from the latest create call for that type;
         * entries are never removed.
         */
        private val cache = HashMap<ItemType, MenuItem2>()

        /**
         * Only CATALOG, PROJECTS, BOOKMARKS and SEARCH use the visible argument.
         * OPEN_MINICONFIG_PROJECT is always visible and the other six types are always hidden, so
         * create(HOME, 3, true) yields visible false at position 3.
         */
        fun create(type: ItemType, position: Int, visible: Boolean): MenuItem2 {
            return when (type) {
                ItemType.CATALOG -> MenuItem2(
                    type,
                    position,
                    R.drawable.ic_action_catalog,
                    R.string.catalog,
                    visible
                )

                ItemType.PROJECTS -> MenuItem2(
                    type,
                    position,
                    R.drawable.ic_action_projects,
                    R.string.projects,
                    visible
                )

                ItemType.BOOKMARKS -> MenuItem2(
                    type,
                    position,
                    R.drawable.ic_action_bookmarks,
                    R.string.favorite,
                    visible
                )

                ItemType.SEARCH -> MenuItem2(
                    type,
                    position,
                    R.drawable.ic_action_search,
                    R.string.search,
                    visible
                )

                ItemType.CART -> MenuItem2(
                    type,
                    position,
                    R.drawable.ic_action_cart,
                    R.string.cart,
                    false
                )

                ItemType.HOME -> MenuItem2(
                    type,
                    position,
                    R.drawable.ic_action_home,
                    R.string.home,
                    false
                )

                ItemType.OPEN_MINICONFIG_PROJECT -> MenuItem2(
                    type,
                    position,
                    R.drawable.ic_action_open_project,
                    R.string.open_project,
                    true
                )

                ItemType.SETTINGS -> MenuItem2(
                    type,
                    position,
                    R.drawable.ic_action_settings,
                    R.string.parameters,
                    false
                )

                ItemType.STORE_SHARE -> MenuItem2(
                    type,
                    position,
                    R.drawable.ic_action_store_share,
                    R.string.share_rate,
                    false
                )

                ItemType.WEB_LINK -> MenuItem2(
                    type,
                    position,
                    R.drawable.ic_action_website_main,
                    R.string.website_in_menu,
                    false
                )

                ItemType.YOUR_FEEDBACK -> MenuItem2(
                    type,
                    position,
                    R.drawable.ic_action_your_feedback,
                    R.string.your_feedback,
                    false
                )
            }.also { cache[type] = it }
        }

        /**
         * Returns null for a type never passed to create, otherwise the most recent item created
         * for it.
         */
        fun forType(itemType: ItemType): MenuItem2? {
            return cache[itemType]
        }
    }
}
