package ui.widgets

import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation

/**
 * Interface to implement for view that can attach [PhotoPointCallback] to
 */
interface PhotoPointPresenter {
    /**
     * Attach a callback to the presenter.
     */
    fun attachCallback(callback: PhotoPointCallback)

    /**
     * Detach a callback from the presenter.
     */
    fun detachCallback(callback: PhotoPointCallback)

    /**
     * Request [photoPoint] from the presenter for [callback].
     */
    fun requestPhotoPoint(callback: PhotoPointCallback?, photoPoint: PhotoPointOfInformation?)
}
