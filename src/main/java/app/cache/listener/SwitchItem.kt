/*
 * Describes an on/off settings row of type SWITCH whose checked state comes from the value
 * function at construction and on refresh. The caller's listener is wrapped together with this
 * item in a CheckedListener.
 */
package app.cache.listener

import android.content.Context
import android.widget.CompoundButton

public class SwitchItem : SettingItem {

    /**
     * checked is not compared, so the same switch stays equal whether it is on or off.
     */
    public override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
                                                       else if (other !is SwitchItem) false
                                                       else if (label != other.label) false
                                                       else if (value !== other.value) false
                                                       else changeListener == other.changeListener

    public override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + value.hashCode()
        return 31 * result + changeListener.hashCode()
    }

    public override fun refresh(context: Context) {
        checked = value(context)
    }

    /**
     * Property initializers run before this body, so checked first becomes false and is then
     * overwritten by value(context).
     */
    public constructor(context: Context, position: Int, label: String, value: (Context) -> Boolean, changeListener: (CompoundButton, Boolean) -> Unit) : super(SettingItem.SettingItemType.SWITCH, position) {
        this.label = label
        this.value = value
        this.checked = value(context)
        this.changeListener = CheckedListener(changeListener, this)
    }

    internal val label: String

    public var checked: Boolean = false

    val value: (Context) -> Boolean
    internal val changeListener: CheckedListener
}
