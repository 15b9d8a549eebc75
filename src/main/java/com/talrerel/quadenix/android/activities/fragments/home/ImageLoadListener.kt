/*
 * Glide listener for a home page photo that clears the photo view's placeholder background shortly
 * after the image arrives, and lets Glide proceed normally on success and failure.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener(
    private val holder: SlideHomepageFragment.HomePageViewHolder
) :
    RequestListener<Drawable> {
    public override fun onResourceReady(
        resource: Drawable, model: Any,
        target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean
    ): Boolean {
        val drawable = resource as Drawable?
        val view = holder.photo
        // postDelayed runs the clearing 500 ms later on the view's own message queue, which is the
        // UI thread.
        view.postDelayed(
            {
                // The placeholder colour set behind the photo goes once the photo shows.
                view.background = null
            }, 500
        )
        // Returning false lets Glide put the drawable into the target itself.
        return false
    }

    public override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        return false
    }

}
