/*
 * Works as a function object that loads a remote photo into an image view through the cart
 * adapter's request manager, using the cached options for its scale style, then clears the view's
 * background.
 */
package app.gallery

import com.talrerel.quadenix.android.util.views.TalrerelImageView
import app.deeplink.GlideUtils
import app.deeplink.ViewStyleHelper
import app.util.ScaleType

class PhotoLoadAction(
    private val adapter: CartAdapter,
    private val remoteUrl: String,
    private val photoStyle: ScaleType
) : (TalrerelImageView) -> Unit {
    override fun invoke(view: TalrerelImageView) {
        adapter.getRequestManager(view.context).load(remoteUrl).apply(CartAdapter.photoOptions[photoStyle]!!)
            .run {
                view.set(GlideUtils.applyPhotoStyle(this, view, photoStyle))
                ViewStyleHelper.clearBackground(view)
            }
    }
}
