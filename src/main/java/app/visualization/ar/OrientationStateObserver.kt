/*
 * Each invoke subscribes anew to the initialization's orientation states as a Flowable, sending
 * values to ArStateUpdater and errors to ArStateErrorReporter; the returned Disposable ends that
 * subscription.
 */
package app.visualization.ar

import io.reactivex.rxjava3.disposables.Disposable

import app.configurator.FlowableBridge
import app.tracking.Initialization

class OrientationStateObserver(initialization: Initialization, arCameraFragment: ArCameraFragment) : () -> Disposable {
    private val initialization = initialization
    private val arCameraFragment = arCameraFragment
    override fun invoke() = FlowableBridge.toFlowable(
        initialization.orientationState()
    ).subscribe(
        ArStateUpdater, ArStateErrorReporter(arCameraFragment)
    )
}
