package controller

import holders.ImageHelper

/** The mask image of the server capture shown by the configurator (server captures have none). */
object ServerCaptureMasks {
    @JvmField
    val mask = ImageHelper.Slot()
}
