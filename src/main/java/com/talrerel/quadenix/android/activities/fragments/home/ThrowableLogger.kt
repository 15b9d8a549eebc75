/*
 * Error callback for loading a photo point: it resets the home fragment's furniture, photo point
 * request and popup, then passes a silent error report naming the point and its furniture to the
 * message display.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation
import diagnostics2.ErrorReport

class ThrowableLogger(
    private val fragment: HomeFragment,
    private val information: PhotoPointOfInformation
) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        fragment.furniture = null
        fragment.controller!!.requestPhotoPoint(fragment, null)
        fragment.withView(AnimateAction)
        val handler = fragment.messageDisplay!!
        val report = ErrorReport.silentReport(throwable)
        report.withText(StringBuilder("PhotoPOI : ").append(information.id).toString())
        report.withText("Furniture : " + information.furnitureId)
        handler.handle(report.content)
    }

}
