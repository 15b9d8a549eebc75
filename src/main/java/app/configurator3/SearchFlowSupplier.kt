/*
 * Builds and subscribes a flow for the current project: a buffered Flowable over
 * ProjectOverlaySource, subscribed on the io scheduler, switches to a deferred DeferredSource if
 * it completes without items. Items go to ShowDimensionsOp through a CallbackConsumer, errors go
 * to ErrorEventDispatcher through a ForwardingConsumer, and completion does nothing.
 */
package app.configurator3

import app.configurator4.ConfiguratorPresenter
import app.deeplink.CallbackConsumer
import app.deeplink.ForwardingConsumer
import app.camera.CameraPoseData
import com.talrerel.quadenix.core.model.enums.enums_3d.DimensionDisplayMode
import sources.DeferredSource
import io.reactivex.rxjava3.internal.operators.flowable.FlowableSwitchIfEmpty
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.internal.functions.Functions

internal class SearchFlowSupplier(val presenter: ConfiguratorController, val displayer: ConfiguratorPresenter, val loader: CameraPoseData, val id: DimensionDisplayMode) :
    () -> Any {
    /**
     * The project is read once, when invoked, and the value returned is the Disposable from
     * subscribe, typed as Any.
     */
    override fun invoke(): Any =
        presenter.projectController.projectState.project.let { project ->
            FlowableSwitchIfEmpty(
                Flowable.create(ProjectOverlaySource(project), BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()),
                Flowable.defer(DeferredSource()),
            )
                .subscribe(
                    CallbackConsumer(ShowDimensionsOp(displayer, loader, id), 14),
                    ForwardingConsumer(ErrorEventDispatcher(displayer), 12),
                    Functions.EMPTY_ACTION,
                )
        }
}
