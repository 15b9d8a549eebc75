/*
 * A fun interface, so a lambda can receive the possibly null photo point.
 */
package ui.widgets

import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation

fun interface PhotoPointCallback {
    fun onPhotoPoint(photoPoint: PhotoPointOfInformation?)

}
