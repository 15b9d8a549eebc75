package app.chooser2

import app.deeplink.GlideUtils
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView

/**
 * Loads the photo of a chooser item with the options of the photo style; when no photo is
 * provided a default photo is shown.
 *
 * @param photoPath      the photo path of the item
 */
class PlainPhotoLoader(
    private val photoPath: String?,
    private val glideHelper: PartChooserAdapter
) : Function1<TalrerelImageView, Unit> {
    /**
     * Same as StyledPhotoLoader but without the round mini branch.
     */
    override operator fun invoke(photo: TalrerelImageView) {
        if (photoPath != null) {
            // styleOptions must hold an entry for the current photoStyle, or the !! throws.
            photo.set(
                glideHelper.getRequestManager(photo.context)
                    .load(photoPath)
                    .apply(PartChooserAdapter.stylesCache[glideHelper.photoStyle]!!)
                    .let { GlideUtils.applyPhotoStyle(it, photo, glideHelper.photoStyle) }
            )
        } else {
            photo.set(
                glideHelper.getRequestManager(photo.context)
                    .load(R.drawable.placeholder_no_photo)
                    .apply(PartChooserAdapter.centerCropOptions)
            )
        }
    }
}
