package com.talrerel.quadenix.android.activities.fragments.home

import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation
import diagnostics2.ErrorReport

/**
 * A photo point's furniture could not be loaded: the error is reported and the point is cleared,
 * so the popup closes.
 */
class PhotoPointLoadHandler(
    private val fragment: HomeFragment,
    private val photoPoint: PhotoPointOfInformation,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        ErrorReport.withThrowable(error).state.send()
        fragment.controller?.requestPhotoPoint(null, null)
    }
}
