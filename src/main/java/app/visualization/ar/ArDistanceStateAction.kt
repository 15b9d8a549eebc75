package app.visualization.ar

import app.configurator.FlowableBridge
import app.configurator2.AppController
import app.tracking.Initialization
import io.reactivex.rxjava3.disposables.Disposable

class ArDistanceStateAction(
        private val initialization: Initialization,
        private val arCameraFragment: ArCameraFragment
): () -> Disposable {
    /**
     * Reads the current distance state anew on every call: states go to the project controller,
     * errors to the fragment's listener.
     */
    override fun invoke(): Disposable = FlowableBridge.toFlowable(initialization.distanceState()).subscribe({
        AppController.getChooserState().data().apply {
            distanceState = it
            listener.onUserContextStateChanged()
        }
    }, ArStateErrorReporter(arCameraFragment))
}
