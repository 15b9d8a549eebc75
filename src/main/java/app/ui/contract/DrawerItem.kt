package app.ui.contract

import app.configurator2.ConfiguratorSettings

/**
 * A screen that may sit in the drawer; screens sort by compareTo.
 */
interface DrawerItem : Comparable<DrawerItem> {
    fun isSelected(): Boolean
    fun setOptions(vararg options: ConfiguratorSettings.ConfiguratorPanel)
    fun setPosition(position: Int)
    fun getPosition(): Int
    fun isExpanded(): Boolean
    fun isInDrawer(): Boolean
    /**
     * Backs the in operator and accepts null items.
     */
    operator fun contains(item: Any?): Boolean
    fun isEmpty(): Boolean
}
