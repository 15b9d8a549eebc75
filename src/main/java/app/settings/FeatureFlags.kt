package app.settings

/** Optional behaviours of the 3D scene. */
object FeatureFlags {

    /** Points of information hidden by the scene are faded out; the scene redraws while the camera moves. */
    @JvmField
    var poiOcclusion = false
}
