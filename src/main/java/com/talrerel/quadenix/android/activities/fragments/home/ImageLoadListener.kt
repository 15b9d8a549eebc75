package com.talrerel.quadenix.android.activities.fragments.home

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.Target

class ImageLoadListener(
    private val holder: SlideHomepageFragment.HomePageViewHolder
) :
    b0.f {
    public override fun a(
        resource: Any?, model: Any?,
        target: Target<*>?, dataSource: k.a_2?, isFirstResource: Boolean
    ): Boolean {
        val drawable = resource as Drawable?
        val view = holder.photo
        // Posts the task on the photo view 500 ms after each load; returning false leaves the
        // loaded resource unconsumed.
        view.postDelayed(
            androidx.activity.d_2(
                view, 11
            ), 500
        )
        return false
    }

    public override fun b(placeholder: Any?, target: Target<*>?) {
    }

}
