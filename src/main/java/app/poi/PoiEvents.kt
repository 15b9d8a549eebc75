package app.poi

/** Events of the points of interest shown in the 3D view. */
object PoiEvents {
    /** An information point chosen in a configuration: what the chooser loads for it. */
    data class ChooserPoiInfo(val configurationId: Long, val infoPoiID: String)
}
