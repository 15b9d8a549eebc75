/*
 * Handles a photo-picker result for the contact form. Acting as a function over the form's view
 * holder, it takes the URI from the result intent and the slot named by the fragment's
 * pendingPhotoIndex. It then loads the image into that slot with Glide, records the URI in
 * photoUris, and shows the photo with its remove button.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import android.content.Intent
import android.view.View
import com.bumptech.glide.Glide
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogContactFormFragment.ContactFormViewHolder

/**
 * Shows the photo picked for the pending slot and stores its URI.
 */
class PhotoPickedHandler(
    private val intent: Intent?,
    private val fragment: CatalogContactFormFragment,
) : Function1<ContactFormViewHolder, Unit> {
    override fun invoke(holder: ContactFormViewHolder) {
        val selectedUri = intent?.data
        val slot = fragment.pendingPhotoIndex?.let { holder.photoSlots[it] }

        // A null intent, an intent without data or no matching slot leaves the form unchanged.
        if (selectedUri != null && slot != null) {
            val index = fragment.pendingPhotoIndex!!
            Glide.with(fragment)
                .load(selectedUri)
                .centerCrop()
                .into(slot.photo)
            fragment.photoUris[index] = selectedUri
            slot.progressIndicator.visibility = View.GONE
            slot.photo.visibility = View.VISIBLE
            slot.removeButton.visibility = View.VISIBLE
        }
    }
}
