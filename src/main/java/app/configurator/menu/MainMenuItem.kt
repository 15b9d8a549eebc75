/*
 * Builds the top entry of the menu; its shades flag only picks the icon, and its label is always
 * null.
 */
package app.configurator.menu

import app.util.DateUtils
import com.talrerel.quadenix.android.acova.R

class MainMenuItem(
    shades: Boolean
): MenuItem2(MenuItem2.ItemType.MAIN_MENU) {
    override val label: String?
        get() = null

    override val iconResId: Int = when {
        shades -> R.drawable.ic_config_shades
        else -> R.drawable.ic_config_accessories
    }

    override fun compareSameType(other: MenuItem2): Int =
        when {
            other !is MainMenuItem ->
                this.type.baseOrder.compareTo(other.type.baseOrder)
            else -> 0 // Only one item
        }

    /**
     * Every MainMenuItem equals every other one and hashes by type alone, whatever its shades
     * flag, so a hashed set keeps only one of them.
     */
    override fun isSameItem(other: MenuItem2): Boolean =
        when {
            other !is MainMenuItem -> false
            else -> true
        }

    override fun identityHash(): Int =
        DateUtils.combineHash(0, this.type)

    override fun toString(): String =
        "Main menu"
}
