package controllers.utils

import app.visualization.scene.TextStyle
import com.talrerel.quadenix.core.model.enums.enums_3d.DimensionDisplayMode

/** The engine's style of dimension lines and labels for a display mode. */
fun DimensionDisplayMode.toLineStyle(): TextStyle =
    when (this) {
        DimensionDisplayMode.BOX -> TextStyle.MEDIUM_STYLE
        DimensionDisplayMode.CITY_FURNITURE -> TextStyle.LARGE_STYLE
        DimensionDisplayMode.PRETTY_LINES -> TextStyle.SMALL_STYLE
    }
