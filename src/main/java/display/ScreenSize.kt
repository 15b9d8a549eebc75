package display

import android.content.res.Resources

/** A screen size in pixels. */
class ScreenSize(private val widthPx: Float, private val heightPx: Float) {
    fun width(): Float = widthPx

    fun height(): Float = heightPx
}

/** The size of the device screen, in pixels, in its current orientation. */
fun currentScreenSize(): ScreenSize {
    val metrics = Resources.getSystem().displayMetrics
    return ScreenSize(metrics.widthPixels.toFloat(), metrics.heightPixels.toFloat())
}
