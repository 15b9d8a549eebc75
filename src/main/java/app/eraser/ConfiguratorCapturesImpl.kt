package app.eraser

import app.configurator3.ControllerHolder

/** The configurator's capture request state, bound with its controller. */
class ConfiguratorCapturesImpl : ControllerHolder(), ConfiguratorCaptures {
    override var state = ConfiguratorCaptures.CaptureState.NO_CURRENT_CAPTURE

    /** The screens redraw the capture state. */
    fun refreshViewsOf() {
        runWithController { it.refreshUi() }
    }
}
