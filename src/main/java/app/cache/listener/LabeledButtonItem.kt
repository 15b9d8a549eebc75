/*
 * Describes a settings row of type BUTTON_WITH_LABEL that pairs a label with a button's text,
 * click listener, enabled flag and colour resource.
 */
package app.cache.listener

import android.view.View
import androidx.annotation.ColorRes
import app.util.combineHash

public class LabeledButtonItem(position: Int, public val label: String, public val buttonText: String, public val buttonListener: View.OnClickListener, public val enabled: Boolean = true, @ColorRes colorRes: Int = 0) : SettingItem(SettingItem.SettingItemType.BUTTON_WITH_LABEL, position) {

    /**
     * Defaults to 0 when no colour resource is passed.
     */
    @ColorRes
    public val colorRes: Int = colorRes

    /**
     * enabled and colorRes are left out of equals and hashCode, so items that differ only there
     * compare equal and hash alike.
     */
    public override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
                                                       else if (other !is LabeledButtonItem) false
                                                       else if (label != other.label) false
                                                       else if (buttonText != other.buttonText) false
                                                       else buttonListener == other.buttonListener

    override fun hashCode(): Int = super.hashCode().combineHash(label).combineHash(buttonText).combineHash(buttonListener)
}
