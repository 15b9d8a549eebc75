/*
 * Counts the shade results for one chooser section. A shade search subscriber built from the
 * section's first instance runs as a buffered Flowable on the io scheduler, and the Single yields
 * the number of emitted items.
 */
package app.configurator3

import app.accessories.ShadeSearchSubscriber as ShadeSubscriber
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.internal.operators.flowable.FlowableCountSingle
import io.reactivex.rxjava3.schedulers.Schedulers

class ShadeSearchFunction(
    private val configuration: Configuration,
    private val output: ShadeSearch.ShadeSearchOutput
) : (PartChooser.ChooserSection) -> Single<*> {
    override fun invoke(partChooser: PartChooser.ChooserSection): Single<*> {
        return when {
            // A section with no instances yields 0 at once, and no search is started.
            partChooser.instances.any() -> {
                val subscriber = ShadeSubscriber(DataLayerRegistry.shadeData,
                    configuration, output, partChooser.instances[0])
                FlowableCountSingle(Flowable.create(subscriber, BackpressureStrategy.BUFFER))
                    .subscribeOn(Schedulers.io())
            }
            else -> Single.just(0L)
        }
    }
}
