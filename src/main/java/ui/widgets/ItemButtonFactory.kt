/*
 * Inflates a reusable item button and wraps its child views in a holder. The bookmark flag picks
 * both the layout and which image view gets the drawable.
 */
package ui.widgets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.BookmarkButton
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import java.io.Serializable

object ItemButtonFactory {
    /**
     * Creates a new item button showing [text].
     *
     * The image [imageId] goes on the bookmark button when [bookmark] is set, on the plain image
     * otherwise.
     */
    fun createItemButton(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup,
        text: String,
        @DrawableRes imageId: Int,
        clickListener: (View) -> Unit,
        bookmark: Boolean = false
    ): ItemButtonHolder {
        // attachToRoot is false, so the view gets the parent's layout params but is not added; the
        // caller must add holder.itemView itself.
        val itemButton = layoutInflater.inflate(
            if (bookmark) R.layout.item_button_bookmark else R.layout.item_button,
            viewGroup,
            false
        )
        return ItemButtonHolder(itemButton).also { holder ->
            holder.text.text = text
            // The `!!` requires the bookmark layout to contain item_button_bookmark and the plain
            // layout item_button_image, or this throws NullPointerException.
            if (bookmark) holder.bookmarkButton!!.setImageResource(imageId)
            else holder.image!!.setImageResource(imageId)
            // The listener goes on the whole inflated root, so a tap anywhere on the button
            // triggers it.
            itemButton.setOnClickListener(clickListener)
        }
    }

    class ItemButtonHolder(val itemView: View) : Serializable {
        /**
         * Nullable because findViewById returns null when the inflated layout lacks the id; only
         * the view matching the chosen layout is dereferenced.
         */
        val image: TalrerelImageView? = itemView.findViewById(R.id.item_button_image)
        val bookmarkButton: BookmarkButton? = itemView.findViewById(R.id.item_button_bookmark)
        val text: TalrerelTextView = itemView.findViewById(R.id.item_button_text)
    }
}
