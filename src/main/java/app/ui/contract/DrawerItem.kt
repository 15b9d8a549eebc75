package app.ui.contract

import app.configurator2.ConfiguratorSettings

/**
 * The comparison target is nullable, so compareTo must accept a null argument.
 */
interface DrawerItem : Comparable<DrawerItem?> {
    val isSelected: Boolean
    fun setOptions(vararg options: ConfiguratorSettings.ConfiguratorPanel)
    var position: Int
    val isExpanded: Boolean
    val isInDrawer: Boolean
    /**
     * Backs the in operator and accepts null items.
     */
    operator fun contains(item: Any?): Boolean
    val isEmpty: Boolean
}
