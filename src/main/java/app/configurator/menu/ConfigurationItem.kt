/*
 * Builds a menu entry for one section of a part chooser, or for the chooser as a whole when no
 * section is given. The chooser's type and the section decide the icon, the sort order and the
 * item's identity. The label is the section name, or the chooser title when there is no section.
 * The section's id is exposed as configurationId, which is 0 when there is no section.
 */
package app.configurator.menu

import app.configurator3.PartChooser.ChooserConfiguration
import app.configurator3.PartChooser.ChooserSection
import app.configurator3.PartChooser.ChooserType
import app.util.DateUtils
import com.talrerel.quadenix.android.acova.R
import coroutines.ExceptionUtils

class ConfigurationItem(
    chooserConfiguration: ChooserConfiguration,
    val configuration: ChooserSection?
) : MenuItem2(MenuItem2.ItemType.CONFIGURATION) {

    val chooserType: ChooserType = chooserConfiguration.configurationType
    override val label: String = configuration?.name ?: chooserConfiguration.title
    override val iconResId: Int = when {
        chooserType == ChooserType.ACCESSORIES -> R.drawable.ic_config_accessories
        else -> R.drawable.ic_config_shades
    }
    val configurationId: Long = configuration?.id ?: 0

    override fun compareSameType(other: MenuItem2): Int =
        when {
            other !is ConfigurationItem ->
                this.type.baseOrder.compareTo(other.type.baseOrder)
            else ->
                this.chooserType.compareTo(other.chooserType)
                    .takeIf { diff -> diff != 0 }
                    ?: compareValues(this.configuration, other.configuration)
        }

    override fun isSameItem(other: MenuItem2): Boolean =
        when {
            other !is ConfigurationItem -> false
            this.chooserType != other.chooserType -> false
            // Sections are compared with their own equals. The label and configurationId play no
            // part in identity.
            this.configuration != other.configuration -> false
            else -> true
        }

    override fun identityHash(): Int =
        DateUtils.combineHash(DateUtils.combineHash(0, this.chooserType), this.configuration)

    /**
     * With no section, StringBuilder appends the text "null" after the type and the two spaces.
     */
    override fun toString(): String =
        StringBuilder().append(chooserType).append("  ").append(configuration?.name).toString()
}
