/*
 * Describes a settings row of type TEXT_VALUE that shows a label beside a fixed text value.
 */
package app.cache.listener

public class TextValueItem(position: Int, public val label: String, public val value: String) : SettingItem(SettingItem.SettingItemType.TEXT_VALUE, position) {

    public override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
                                                       else if (other !is TextValueItem) false
                                                       else if (label != other.label) false
                                                       else value == other.value

    /**
     * Starts from the base hash and, for label and then value, multiplies by 31 and adds that
     * field's hashCode.
     */
    public override fun hashCode(): Int = 31 * (31 * super.hashCode() + label.hashCode()) + value.hashCode()
}
