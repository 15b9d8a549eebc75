/*
 * Shows one trend's photo as an interactive image with markers for its points of information. The
 * trend is read lazily from the trend cache by the id in the arguments. onAttach gets the home
 * controller, onCreate fills the point adapter from the trend, and onCreateView wires photo,
 * adapter, markers and controller into the view. onDestroyView and onDetach undo that wiring.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.util.views.InteractiveImageView
import com.talrerel.quadenix.core.model.objects.server.Trend
import app.search.ui.BaseView
import app.search.ui.HomeSlideView
import app.database.StorageHolder
import ui.widgets.ResourceAwareViewHolder

public class SlideTrendFragment : BaseFragment<SlideTrendFragment.ImageViewHolder>() {
    /**
     * Loaded on first access, so the arguments must hold TREND_ID_KEY by then; only the first
     * matching row is read, use closes the cursor, and no row makes the !! throw.
     */
    private val trend: Trend by lazy {
        val trendCache = StorageHolder.trendCache
        val loaded = trendCache.queryTrendIds(requireArguments().getLong("TREND_ID_KEY")).use { trendSQL ->
            if (trendSQL.moveToNext()) trendCache.readTrend(trendSQL)
            else null
        }
        loaded!!
    }
    /**
     * Set in onAttach and cleared in onDetach; the later lifecycle callbacks rely on it being
     * non-null in between.
     */
    private var controller: HomeSlideView? = null
    private var photoAdapter: InteractiveImageView.PhotoPointAdapter? = null

    override fun createViewHolder(root: View): SlideTrendFragment.ImageViewHolder {
        return ImageViewHolder(root)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the adapter created for HOME is not a HomeSlideView.
        val homeController = messageDisplay!!.createAdapter(BaseView.NavigationEntry.HOME) as HomeSlideView
        controller = homeController
        homeController.init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Init photo points adapter
        val adapter = InteractiveImageView.PhotoPointAdapter()
        photoAdapter = adapter
        // Every point is put under its id, and the adapter is notified once after all are added.
        for (poi in trend.pois) {
            adapter.photoPoints.put(poi.id, poi)
        }
        adapter.notifyChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflateView(
            inflater,
            container,
            savedInstanceState,
            R.layout.fragment_interactivephoto
        )
        withView {
            // photo() must be non-null here; photoAdapter and controller come from onCreate and
            // onAttach, which run before this.
            imageView.setPhoto(trend.photo()!!)
            imageView.setAdapter(photoAdapter!!)
            imageView.presenters.add(controller!!)
            val context = this.context
            val normal = AppCompatResources.getDrawable(context, R.drawable.ic_action_add)
            val pressed = AppCompatResources.getDrawable(context, R.drawable.ic_action_add)
            val activated = AppCompatResources.getDrawable(context, R.drawable.ic_action_add)
            // Each marker state fills the slot at its ordinal; all three load the same icon, and
            // buildMarkers must follow these assignments.
            imageView.markerDrawables[InteractiveImageView.MarkerState.NORMAL.ordinal] = normal
            imageView.markerDrawables[InteractiveImageView.MarkerState.PRESSED.ordinal] = pressed
            imageView.markerDrawables[InteractiveImageView.MarkerState.ACTIVATED.ordinal] = activated
            imageView.buildMarkers()
            // Register to the trends ui support
            controller!!.attachCallback(imageView)
        }
        return view
    }

    override fun onDestroyView() {
        withView {
            if (controller != null) controller!!.detachCallback(imageView)
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        controller = null
        super.onDetach()
    }


    public class ImageViewHolder(root: View) : ResourceAwareViewHolder(root) {
        /**
         * The inflated root is the image view itself, so the cast throws if the layout's root is
         * another type.
         */
        val imageView: InteractiveImageView by lazy { root as InteractiveImageView }
    }

    companion object
}
