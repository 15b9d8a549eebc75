package controller

import holders.ImageHelper

/** The mask image of the user and white page captures shown by the configurator. */
object CaptureMasks {
    @JvmField
    val userMask = ImageHelper.Slot()
}
