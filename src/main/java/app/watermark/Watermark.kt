package app.watermark

/**
 * The image laid over the AR view (the build's watermark), from the file at [path], raised by
 * [verticalPixelsOffset] pixels from the bottom of the view.
 */
class Watermark(
    @JvmField val path: String,
    @JvmField val verticalPixelsOffset: Int,
)
