package app.configurator3

import app.accessories.ShadeSubscriber
import app.dbcache.CacheApi
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch

/**
 * Builds the shade search stream for one chooser section of the given configuration.
 */
class ShadeSearchFunction(
    private val configuration: Configuration,
    private val output: ShadeSearch.ShadeSearchOutput
) : (PartChooser.ChooserSection) -> ze.z_2<*> {
    override fun invoke(partChooser: PartChooser.ChooserSection): ze.z_2<*> {
        return when {
            // Only the first search item feeds the subscriber; any later items are ignored.
            partChooser.searchItems.any() -> {
                val subscriber = ShadeSubscriber(CacheApi.instance.shades(),
                    configuration, output, partChooser.searchItems[0])
                jf.j0_2(ze.f.f(subscriber, ze.a_2.BUFFER))
                    .n(yf.a_2.a)
            }
            else -> ze.z_2.i(0L)
        }
    }
}
