package app.configurator3

import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.Theme

/**
 * Convert a [Theme] to a displayable [PartChooserItem].
 *
 * @see PartChooserItem
 */
internal object ThemeToChooserItemMapper : (Theme?) -> PartChooserItem {
    /**
     * A null theme still yields an item, since the return type is non-null.
     */
    override fun invoke(it: Theme?): PartChooserItem = PartChooserItem(it)
}
