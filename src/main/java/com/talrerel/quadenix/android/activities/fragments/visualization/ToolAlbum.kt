/*
 * Shows a controller's photos in a linear recycler list inside a fragment. On attach, the fragment
 * asks messageDisplay for a PhotoListView built from navigationEntry and initialises it. onCreate
 * builds the PhotoAdapter, fills it from that controller and registers the controller as an
 * adapter listener, and onCreateView binds the adapter to the inflated recycler. The order
 * matters: onCreate dereferences controller with !!, so onAttach must run first, and onCreateView
 * uses the adapter that onCreate built. After onDetach clears the controller, refreshPhotos posts
 * an empty list.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.gallery.PhotoAdapter
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.search.ui.PhotoListView
import ui.widgets.ResourceAwareViewHolder
import app.util.ScaleType
import app.adapter.RecyclerSetup
import app.model.loader.ModelHelpers

class ToolAlbum : BaseFragment<ResourceAwareViewHolder>() {

    private var controller: PhotoListView? = null
    private var adapter: PhotoAdapter? = null

    override fun createViewHolder(root: View): ResourceAwareViewHolder = ViewHolder(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the created adapter is not a PhotoListView, and
        // the !! operators throw if messageDisplay or navigationEntry is unset at attach time.
        val controller = messageDisplay!!.createAdapter(navigationEntry!!) as PhotoListView
        this.controller = controller
        controller.init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = PhotoAdapter(this).apply {
            size = resources.getDimensionPixelOffset(R.dimen.configurator_sideview_album_photo_size)
            init()
            withPhotoStyle(ScaleType.FIT_CENTER)
            withQuality(Bitmap.Config.ARGB_8888)
            // The controller is added as a listener on the adapter, and the !! throws if onAttach
            // has not stored a controller yet.
            listeners.add(controller!!)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_album, container, false)

        attachContent(view, savedInstanceState)

        withView<ViewHolder> {
            // Spacing and the empty view are set on the setup before apply() runs, so they are in
            // place when the recycler is configured.
            RecyclerSetup.createCachingLinear(recycler, adapter!!)
                .also { setup ->
                    setup.animateChanges = false
                    setup.addSpacing(ModelHelpers.dpToPx(context, 1, 6f).toInt())
                    setup.emptyView = emptyView
                    recyclerSetups.add(setup)
                }
                .apply()
        }

        return view
    }

    /** Shows the controller's photos again (the current furniture's album). */
    fun refreshPhotos() {
        adapter?.init()
    }

    /** Fills the adapter with the controller's photos; no controller gives an empty album. */
    private fun PhotoAdapter.init() {
        // Each photo's index in the controller's list is passed to createItem with it, so item 0
        // is the first photo returned.
        val photos = controller?.getPhotos() ?: emptyList()
        postItems(photos.mapIndexed { i, photo -> createItem(i, photo) })
    }

    override fun onDetach() {
        // Only the controller is cleared, and the adapter is kept, so a later refreshPhotos still
        // runs but posts no items.
        controller = null
        super.onDetach()
    }

    class ViewHolder(root: View) : ResourceAwareViewHolder(root) {

        lateinit var recycler: RecyclerView
        lateinit var emptyView: View

        /**
         * Both views are looked up only here, and reading recycler or emptyView before this runs
         * throws UninitializedPropertyAccessException.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            recycler = findView(R.id.recycler) as RecyclerView
            emptyView = findView(android.R.id.empty)
        }
    }

    companion object
}
