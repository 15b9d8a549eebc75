package app.splashscreen

import app.gallery.CatalogAccessAdapter
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity

/**
 * Creates the [CatalogAccessAdapter] and forwards each chosen catalog access to [owner].
 */
class CatalogAccessInitializer(
    private val activity: SplashScreenActivity,
    private val owner: SplashscreenCatalogAccess,
) : () -> CatalogAccessAdapter {
    override fun invoke(): CatalogAccessAdapter {
        val adapter = CatalogAccessAdapter(activity)
        // Each catalog access chosen in the adapter is passed on to owner. The listener is added
        // before the adapter is returned, so no choice is missed.
        adapter.listeners.add { owner.setCatalogAccess(it) }
        return adapter
    }
}
