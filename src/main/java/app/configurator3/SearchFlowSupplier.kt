package app.configurator3

import app.deeplink.CallbackConsumer
import app.deeplink.ForwardingConsumer
import camera.CameraPoseData
import com.talrerel.quadenix.core.model.enums.enums_3d.DimensionDisplayMode
import sources.DeferredSource

internal class SearchFlowSupplier(val presenter: ConfiguratorController, val displayer: ConfiguratorPresenter, val loader: CameraPoseData, val id: DimensionDisplayMode) :
    () -> Any {
    /**
     * Works on the configurator's current project. Results go to ShowDimensionsOp and errors to
     * ErrorEventDispatcher.
     */
    override fun invoke(): Any =
        presenter.getConfigurator().data.project.let { project ->
            jf.l0_2(
                ze.f.f(androidx.core.view.inputmethod.a_2(project, 10), ze.a_2.BUFFER).t(yf.a_2.a),
                ze.f.k(DeferredSource()),
            )
                .q(
                    CallbackConsumer(ShowDimensionsOp(displayer, loader, id), 14),
                    ForwardingConsumer(ErrorEventDispatcher(displayer), 12),
                    ef.a_2.c,
                )
        }
}
