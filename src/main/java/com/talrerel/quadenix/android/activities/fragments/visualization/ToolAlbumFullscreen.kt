/*
 * Shows a controller's photos full screen in a ViewPager2, one page per photo, with selection
 * turned off. The controller comes from messageDisplay on attach as a PhotoListView that is
 * initialised there. The adapter is built inside onCreateView and filled once from
 * controller.getPhotos(), then set on the pager. Taps on the root or the close button go back
 * through the activity. isSelected reports whether the controller has finished loading and is
 * false once onDetach clears it.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.gallery.PhotoAdapter
import app.adapter.SectionedAdapter
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.core.model.objects.server.Photo
import app.search.ui.PhotoListView
import ui.widgets.ResourceAwareViewHolder
import app.util.ScaleType

class ToolAlbumFullscreen : BaseFragment<ResourceAwareViewHolder>() {

    /**
     * It is set in onAttach and cleared in onDetach, and while it is null, isSelected returns
     * false and a newly created view shows no photos.
     */
    var controller: PhotoListView? = null
    private var adapter: PhotoAdapter? = null

    override fun createViewHolder(root: View): ResourceAwareViewHolder = ViewHolder(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val controller = messageDisplay!!.createAdapter(navigationEntry!!) as PhotoListView
        this.controller = controller
        controller.init()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_fullscreen_album, container, false)
        attachContent(view, savedInstanceState)

        withView<ViewHolder> {
            // Taps on the root and on the close button both call onBackPressed on the host
            // activity, and nothing happens once the fragment has no activity.
            root.setOnClickListener { activity?.onBackPressed() }
            closeButton.setOnClickListener { activity?.onBackPressed() }

            adapter = PhotoAdapter(this@ToolAlbumFullscreen).apply {
                withPhotoStyle(ScaleType.FIT_CENTER)
                withQuality(Bitmap.Config.ARGB_8888)
                withoutSelection()
            }

            // The elements are nullable, but each one is forced with !! when items are built, so a
            // null photo throws NullPointerException there.
            val photos: List<Photo?> = controller?.getPhotos() ?: emptyList()
            // Items are posted to the adapter before it is handed to the pager, and a null adapter
            // leaves the pager without one.
            pager.setAdapter(
                adapter?.also { adapter ->
                    adapter.postItems(photos.mapIndexed { i, photo ->
                        adapter.createItem(i, photo!!)
                    })
                }
            )

            // This throws if the fragment has no arguments. A missing key gives 0, which is the
            // pager's default, so only a non-zero start position is applied, once the posted
            // photos show (the pager ignores a position past its items).
            requireArguments().getInt("INITIAL_POSITION_KEY", 0)
                .takeIf { pos -> pos != 0 }
                ?.let { pos -> adapter?.dataListeners?.add(SectionedAdapter.DataListener { pager.currentItem = pos }) }

        }

        return view
    }

    override fun onDetach() {
        controller = null
        super.onDetach()
    }

    /**
     * This is true only when a controller is attached and its isLoaded() returns true, and a null
     * controller gives false.
     */
    override fun isSelected(): Boolean = controller?.isLoaded() == true

    class ViewHolder(root: View) : ResourceAwareViewHolder(root) {

        lateinit var pager: ViewPager2
        lateinit var closeButton: TalrerelButton

        override fun onCreate(savedInstanceState: Bundle?) {
            pager = findView(R.id.fragment_fullscreen_album_pager) as ViewPager2
            // The close button is made visible each time a holder is created, whatever visibility
            // the layout gives it.
            closeButton = (findView(R.id.fragment_fullscreen_album_close) as TalrerelButton).also {
                it.visibility = View.VISIBLE
            }
        }
    }

    companion object
}
