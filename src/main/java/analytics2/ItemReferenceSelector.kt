/*
 * Function object mapping a theme link to its item reference.
 */
package analytics2

import com.talrerel.quadenix.core.model.objects.server.BaseThemeLinks

object ItemReferenceSelector : (BaseThemeLinks) -> String {
    override fun invoke(link: BaseThemeLinks): String = link.itemReference()
}
