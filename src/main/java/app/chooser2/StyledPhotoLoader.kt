package app.chooser2

import app.deeplink.GlideUtils
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView

/**
 * Loads the photo of a chooser item.
 * The photo is loaded with the circle options when round minis are shown, else with the options
 * of the photo style; when no photo is provided a default photo is shown.
 *
 * @param photoPath      the photo path of the item
 */
class StyledPhotoLoader(
    private val photoPath: String?,
    private val glideHelper: PartChooserAdapter
) : Function1<TalrerelImageView, Unit> {
    override operator fun invoke(photo: TalrerelImageView) {
        if (photoPath != null) {
            // Round minis use the circle options only and skip the photo style.
            if (glideHelper.roundMini) {
                photo.set(
                    glideHelper.getRequestManager(photo.context)
                        .load(photoPath)
                        .apply(PartChooserAdapter.circleOptions)
                )
            } else {
                // styleOptions must hold an entry for the current photoStyle, or the !! throws.
                photo.set(
                    glideHelper.getRequestManager(photo.context)
                        .load(photoPath)
                        .apply(PartChooserAdapter.stylesCache[glideHelper.photoStyle]!!)
                        .let { GlideUtils.applyPhotoStyle(it, photo, glideHelper.photoStyle) }
                )
            }
        } else {
            // A null path shows the no-photo placeholder, centre-cropped, instead of leaving the
            // view empty.
            photo.set(
                glideHelper.getRequestManager(photo.context)
                    .load(R.drawable.placeholder_no_photo)
                    .apply(PartChooserAdapter.centerCropOptions)
            )
        }
    }
}
