/*
 * Describes a settings row of type BUTTONS that holds one label, taken from the button1 argument,
 * and one click listener that may be null. Equality and hashing add these two fields and four null
 * slots to the type and position checked by SettingItem.
 */
package app.cache.listener

import android.view.View
import app.util.combineHash
import app.util.equalsNullable

public class DualButtonItem : SettingItem {

    public override fun equals(other: Any?): Boolean =
        if (!super.equals(other)                                            ) false
        else if (other !is DualButtonItem                                   ) false
        else if (!label.equalsNullable(other.label)                         ) false
        else if (!buttonListener.equalsNullable(other.buttonListener)       ) false
        // the remaining button slots are never set and always compare as null
        else if (!null.equalsNullable(null)                                 ) false
        else if (!null.equalsNullable(null)                                 ) false
        else if (!null.equalsNullable(null)                                 ) false
        else null.equalsNullable(null)

    /**
     * Combines label and buttonListener onto the base hash, then four nulls that match the null
     * slots compared in equals.
     */
    public override fun hashCode(): Int = super.hashCode()
        .combineHash(label)
        .combineHash(buttonListener)
        .combineHash(null)
        .combineHash(null)
        .combineHash(null)
        .combineHash(null)

    /**
     * The button1 text becomes label, and buttonListener may be null.
     */
    public constructor(position: Int, button1: String, buttonListener: View.OnClickListener?) : super(SettingItem.SettingItemType.BUTTONS, position) {
        this.label = button1
        this.buttonListener = buttonListener
    }

    public val label: String
    public val buttonListener: View.OnClickListener?
}
