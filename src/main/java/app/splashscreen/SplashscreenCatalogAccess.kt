package app.splashscreen

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.PreferencesStore
import app.catalog2.CatalogAccess
import app.configurator.DisposableRegistry
import app.data.row.DataLayerRegistry
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.gallery.CatalogAccessAdapter
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity

/**
 * The splash screen's catalog access chooser: a list over the splash layout that offers the
 * catalog accesses of the signed-in user, stores the chosen one and then starts the download.
 */
class SplashscreenCatalogAccess(
    val activity: SplashScreenActivity,
    private val root: View,
) {
    val context: Context get() = activity

    /** Told when the chooser ends: an error, or success after an abort. */
    val callback: SplashCallback get() = activity

    /** The running catalog accesses request, under its key. */
    val requests = DisposableRegistry()

    val adapter: CatalogAccessAdapter by lazy(CatalogAccessInitializer(activity, this))

    private val recycler: RecyclerView by lazy {
        RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@SplashscreenCatalogAccess.adapter
        }
    }

    private val overlay: FrameLayout by lazy {
        FrameLayout(activity).apply {
            visibility = View.GONE
            isClickable = true
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(recycler, FrameLayout.LayoutParams(MATCH, MATCH))
            (root as ViewGroup).addView(this, FrameLayout.LayoutParams(MATCH, MATCH))
        }
    }

    /** The progress shown while the catalog accesses load. */
    val loadingIndicator: LoadingIndicator by lazy {
        val bar = ProgressBar(activity).apply { visibility = View.GONE }
        overlay.addView(bar, FrameLayout.LayoutParams(WRAP, WRAP, android.view.Gravity.CENTER))
        LoadingIndicator(bar)
    }

    private var catalogAccesses: List<CatalogAccess>? = null

    /** The chooser's view, added over the splash layout on first use. */
    fun contentView(): View = overlay

    /**
     * Stores the chosen catalog access and starts the download; null clears the choice.
     */
    fun setCatalogAccess(catalogAccess: Any?) {
        val access = catalogAccess as CatalogAccess?
        DataLayerRegistry.preferencesData
            .putString(PreferencesStore.PreferenceKey.SELECTED_SECONDARY_USER_ID, access?.userId)
        if (access != null) {
            finish()
            activity.startDownloadService()
        }
    }

    /**
     * Offers the loaded catalog accesses. An empty list means there was nothing to choose (the
     * filter already stored the only one), so the download starts. The answer comes on a network
     * thread; the chooser's views are changed on the main thread.
     */
    fun setCatalogAccesses(accesses: List<CatalogAccess>) = activity.runOnUiThread {
        catalogAccesses = accesses
        hideLoading()
        if (accesses.isEmpty()) {
            finish()
            activity.startDownloadService()
        } else {
            SetCatalogAccessesCoroutine(this, accesses.map { adapter.CatalogAccessItem(it) }).run()
        }
    }

    fun handleError(error: Throwable) = activity.runOnUiThread {
        hideLoading()
        AbortCatalogAccessCoroutine(error, this).run()
    }

    /** Hides the chooser and drops its request. */
    fun finish() {
        requests.disposeAll()
        hideLoading()
        if (overlay.visibility == View.VISIBLE) {
            ViewAnimator.create(overlay, Transition2.ALPHA_OUT).apply { hideOnEnd = true }.start()
        }
    }

    /** Shows the chooser again after a configuration change, with the accesses it held. */
    fun restore(savedInstanceState: Bundle?) {
        val accesses = catalogAccesses
        if (savedInstanceState != null && accesses != null && accesses.isNotEmpty()) {
            overlay.visibility = View.VISIBLE
            SetCatalogAccessesCoroutine(this, accesses.map { adapter.CatalogAccessItem(it) }).run()
        }
    }

    fun release() {
        requests.disposeAll()
    }

    private fun hideLoading() {
        if (loadingIndicator.isShown) {
            loadingIndicator.isShown = false
            loadingIndicator.view.post(anim.ToggleVisibilityRunnable(loadingIndicator, false, 0))
        }
    }

    /** A view shown while something loads; [isShown] is what the view should show. */
    class LoadingIndicator(val view: View) {
        var isShown = false
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
