/*
 * Makes sure a ToolAlbum is attached to the 3D side view, then refreshes its photos. A new album
 * gets normal-mode arguments for the ALBUM entry. It is added with a fade and not the slide
 * transaction the toolbox panels use. commitNow attaches it before refreshPhotos is called.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.search.ui.BaseView.NavigationEntry
import app.visualization.ar.ArScreen as VisualizationFragment

object ShowAlbumFragment : Function2<VisualizationFragment, FragmentManager, Unit> {
    override operator fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        // Reuse the album already shown, otherwise add a new one
        var album = manager.findFragmentByTag("tool_album_tag") as ToolAlbum?
        if (album == null) {
            Bundle()
                .also {
                    // The shared BaseFragment arguments are written into the bundle before it
                    // reaches the fragment, so the album opens in NORMAL mode with the ALBUM
                    // entry.
                    BaseFragment.putArguments(
                        it,
                        BaseFragment.OpeningMode.NORMAL,
                        NavigationEntry.ALBUM
                    )
                }
                .also { arguments ->
                    album = ToolAlbum()
                    // album is a var captured and assigned inside the lambda, so Kotlin cannot
                    // smart-cast it to non-null; !! is needed at each use.
                    album!!.arguments = arguments
                    manager
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .add(
                            R.id.fragment_visualization_3d_sideview,
                            album!!,
                            "tool_album_tag"
                        )
                        .commitNow()
                }
        }
        // The photos are shown again on every call, for a reused album as well as a new one.
        album!!.refreshPhotos()
    }

}
