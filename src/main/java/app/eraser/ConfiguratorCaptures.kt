package app.eraser

/** Where the configurator's capture request stands. */
interface ConfiguratorCaptures {
    var state: CaptureState

    enum class CaptureState {
        NO_CURRENT_CAPTURE,
        WAITING_FOR_RESULT,
    }
}
