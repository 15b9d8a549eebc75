/*
 * Builds a menu entry for a configurable target shown under one tab. The label and icon are fixed
 * when the entry is built. The label is the target's own name or, failing that, a flavor string
 * picked from the target type and the tab. The icon depends on the target type alone. Ordering,
 * equality and hash all key on the tab and the target type, so entries for two different
 * ConfigurableTarget objects with the same tab and type count as the same item.
 */
package app.configurator.menu

import android.content.Context
import app.configurator4.InAppConfiguration.ConfigTarget
import app.deeplink.getFlavorString
import app.util.DateUtils
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget

class ConfigurableTargetItem(
    context: Context,
    val targetType: ConfigTarget,
    val tabType: TabType,
    val configurableTarget: ConfigurableTarget?
) : MenuItem2(MenuItem2.ItemType.CONFIGURABLE_TARGETS) {

    /**
     * A null target, a null name and a blank name all fall back to the flavor string. The context
     * is only read here and is not stored.
     */
    override val label: String = configurableTarget?.name()?.takeIf { it.isNotBlank() }
        ?: context.getFlavorString(
            when (targetType) {
                // A shades target gets the shades string in every tab; other target types go by
                // tab. For example, a non-shades target with no name in MODULES gets
                // R.string.module.
                ConfigTarget.TARGET_SHADES_IN_APP_CONFIG ->
                    R.string.gamepad_shades
                else ->
                    when (tabType) {
                        TabType.ALL, TabType.ACCESSORIES ->
                            R.string.gamepad_options
                        TabType.MODULES ->
                            R.string.module
                        TabType.SHADES ->
                            R.string.gamepad_shades
                    }
            })

    override val iconResId: Int = when {
        targetType == ConfigTarget.TARGET_SHADES_IN_APP_CONFIG ->
            R.drawable.ic_config_shades
        else ->
            R.drawable.ic_config_accessories
    }

    /**
     * Tabs sort by their order value first, and the target type only breaks ties, so an ALL entry
     * (order 0) comes before any SHADES entry (order 3).
     */
    override fun compareSameType(other: MenuItem2): Int =
        when {
            other !is ConfigurableTargetItem ->
                this.type.baseOrder.compareTo(other.type.baseOrder)
            else ->
                DateUtils.compareNullable(this.tabType.order, other.tabType.order)
                    .takeIf { diff -> diff != 0 }
                    ?: DateUtils.compareNullable(this.targetType, other.targetType)
        }

    override fun isSameItem(other: MenuItem2): Boolean =
        when {
            other !is ConfigurableTargetItem -> false
            this.targetType != other.targetType -> false
            this.tabType != other.tabType -> false
            else -> true
        }

    override fun identityHash(): Int =
        DateUtils.combineHash(DateUtils.combineHash(0, this.targetType), this.tabType)

    override fun toString(): String =
        "$label ($targetType - $tabType)"

    /**
     * order is the sort key that compareSameType reads, independent of the enum's position. If two
     * constants shared a value, their entries would tie and fall back to comparing target type.
     */
    enum class TabType(internal val order: Int) {
        ALL(0),
        MODULES(1),
        ACCESSORIES(2),
        SHADES(3),
    }
}
