/*
 * Shows the album photos of the controller's configuration in a full-screen ViewPager2. On attach
 * the fragment takes its controller from the message display's adapter and registers itself with
 * it. View creation builds a PhotoAdapter, attaches it to the pager, listens for its data and
 * fills the pages through updateAlbum. When data is shown the pager jumps to the argument
 * position, onDismiss refills the pages and onDetach unregisters from the controller.
 */
package com.talrerel.quadenix.android.activities.fragments.datasheet

import app.adapter.SectionedAdapter
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import catalog.CatalogView
import app.listeners.OnClickDispatcher
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import photo.contracts.Dismissible
import photo.contracts.ParametricConfigurationContract
import app.gallery.PhotoAdapter
import app.util.ScaleType
import ui.widgets.ResourceAwareViewHolder

/**
 * This fragment enables to show the list of [Furniture]'s album photos
 */
class FurnitureAlbumFragment : BaseFragment<FurnitureAlbumFragment.AlbumViewHolder>(), Dismissible, SectionedAdapter.DataListener {

    /**
     * The controller providing the configuration whose album is shown
     */
    internal var controller: ParametricConfigurationContract? = null

    /**
     * Set only inside onCreateView, so updateAlbum posts nothing before the view exists.
     */
    private var pagerAdapter: PhotoAdapter? = null

    override fun createViewHolder(root: View) =
        AlbumViewHolder(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // messageDisplay and navigationEntry must be non-null once super.onAttach returns, and the
        // adapter must be a CatalogView, or this line throws.
        controller = (messageDisplay!!.createAdapter(navigationEntry!!) as CatalogView).searchControls
        controller!!.select(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateView(inflater, container, savedInstanceState, R.layout.fragment_fullscreen_album)
            .also { root ->
                onRecycler { c ->
                    root.setOnClickListener(OnClickDispatcher(this@FurnitureAlbumFragment, 8))
                    // ARGB_8888 and FIT_CENTER show each whole photo at full colour depth, with no
                    // selection state.
                    pagerAdapter = PhotoAdapter(this@FurnitureAlbumFragment).apply {
                        withQuality(Bitmap.Config.ARGB_8888)
                        withPhotoStyle(ScaleType.FIT_CENTER)
                        withoutSelection()

                        c.pager.adapter = this
                        dataListeners.add(this@FurnitureAlbumFragment)
                        // If the adapter already holds items when the listener is added, the
                        // initial position is applied at once.
                        if (!isEmptyState()) {
                            onDataShown()
                        }
                    }
                    // Three album photos become items indexed 0, 1 and 2; a missing furniture or
                    // photo list posts an empty list.
                    updateAlbum()
                }
            }
    }

    override fun onDetach() {
        controller?.deselect(this)
        // Clearing the controller makes any later updateAlbum call a no-op.
        controller = null
        super.onDetach()
    }

    override fun onDismiss() {
        updateAlbum()
    }

    /**
     * requireArguments throws when the fragment has no arguments; position 0, the default for a
     * missing key, leaves the pager where it is.
     */
    override fun onDataShown() {
        onRecycler { c ->
            requireArguments().getInt("INITIAL_POSITION_KEY", 0)
                .takeIf { it != 0 }
                ?.also { itemIndex ->
                    c.pager.setCurrentItem(itemIndex)
                }
        }
    }

    /**
     * Refresh the album pages from the controller's configuration
     */
    private fun updateAlbum() = controller?.let { c ->
        c.data()?.takeIf { it.hasConfiguration() }?.let { data ->
            pagerAdapter?.let { adapter ->
                adapter.postItems(
                    data.configuration
                        ?.furniture()
                        ?.albumPhotos()
                        .orEmpty()
                        .mapIndexed { idx, photo ->
                            adapter.createItem(idx, photo)
                        }
                )
            }
        }
    }

    class AlbumViewHolder(root: View) : ResourceAwareViewHolder(root) {
        val pager by lazy { findView<ViewPager2>(R.id.fragment_fullscreen_album_pager) }
    }

    companion object
}
