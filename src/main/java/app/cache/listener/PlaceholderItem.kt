/*
 * Declares a settings item with a null type and position 0 that cannot be refreshed.
 */
package app.cache.listener

import android.content.Context
import app.util.combineHash

public class PlaceholderItem protected constructor() : SettingItem(null, 0) {

    /**
     * Every refresh call throws NullPointerException, so callers must not refresh this item.
     */
    public override fun refresh(context: Context): Nothing = throw NullPointerException()

    public override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
                                                       else if (other !is PlaceholderItem) false
                                                       else null == null

    public override fun hashCode(): Int = super.hashCode().combineHash(null).combineHash(null).combineHash(null)

}
