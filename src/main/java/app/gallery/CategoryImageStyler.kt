/*
 * Holds a view callback that shows the "no photo" placeholder, and first paints the adapter's cell
 * background colour when fillBackground is set.
 */
package app.gallery

import app.deeplink.TypefaceUtils.getColorCompat
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.adapters.CategoryAdapter
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import app.deeplink.TypefaceUtils

/**
 * Applies style to an image view representing a [Category] inside a [CategoryAdapter].
 */
internal class CategoryImageStyler(
    private val fillBackground: Boolean,
    private val adapter: CategoryAdapter
) : Function1<TalrerelImageView, Unit> {

    override fun invoke(thiz: TalrerelImageView) {
        // When fillBackground is false, whatever background the view already has is kept.
        if (fillBackground) {
            thiz.setBackgroundColor(thiz.context.getColorCompat(adapter.cellStyle.backgroundColor))
        }
        thiz.setImageResource(R.drawable.placeholder_no_photo)
    }
}
