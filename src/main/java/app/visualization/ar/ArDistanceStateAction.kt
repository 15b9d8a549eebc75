package app.visualization.ar

import app.tracking.Initialization

class ArDistanceStateAction(
        private val initialization: Initialization,
        arCameraFragment: ArCameraFragment
): () -> Any {
    /**
     * Reads the current distance state anew on every call.
     */
    override fun invoke(): Any = initialization.distanceState()
}
