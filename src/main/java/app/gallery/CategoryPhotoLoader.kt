/*
 * Holds a view callback that loads a category photo URL into an image view through the adapter's
 * Glide request manager. It uses the adapter's options and background colour for the given photo
 * style.
 */
package app.gallery

import android.graphics.drawable.PictureDrawable
import com.talrerel.quadenix.android.adapters.CategoryAdapter
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import app.deeplink.GlideUtils
import app.deeplink.ViewStyleHelper
import app.svg.SvgSoftwareLayerSetter
import app.util.ScaleType
import kotlin.jvm.internal.Ref

/**
 * Applies style to an image view representing a [Category] inside a [CategoryAdapter].
 */
internal class CategoryPhotoLoader(
    private val adapter: CategoryAdapter,
    private val photoUrl: String,
    private val photoStyle: ScaleType?,
    private val centerCrop: Boolean
) : Function1<TalrerelImageView, Unit> {

    override fun invoke(thiz: TalrerelImageView) {
        ViewStyleHelper.setBackgroundKeepPadding(thiz, null)
        // URLs ending in "svg" decode to a PictureDrawable with the SVG layer listener, and others
        // decode as ordinary drawables; e.g. "x.svg" takes the first path and "x.png" the second,
        // and the check is case-sensitive.
        val loader = adapter.getRequestManager(thiz.context)
            .let { if (photoUrl.endsWith("svg")) it.`as`(
                PictureDrawable::class.java).listener(SvgSoftwareLayerSetter()) else it.asDrawable() }
            .load(photoUrl)
        var request = loader
        request = request.apply(CategoryAdapter.GLIDE_OPTIONS[photoStyle]!!)
        if (!centerCrop)
            ViewStyleHelper.clearBackground(thiz)
        // photoStyle is nullable in the constructor but must be non-null here, or the !! throws.
        thiz.set(GlideUtils.applyPhotoStyle(request, thiz, photoStyle!!, hideTargetUnderline = centerCrop, backgroundResId = adapter.cellStyle.backgroundColor))
    }
}
