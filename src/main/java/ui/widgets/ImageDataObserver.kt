/*
 * Forwards each adapter data change, after the base handling, to
 * InteractiveImageView.onDataSetChanged for the observed view.
 */
package ui.widgets

import android.database.DataSetObserver
import com.talrerel.quadenix.android.util.views.InteractiveImageView

class ImageDataObserver(val view: InteractiveImageView) : DataSetObserver() {
    override fun onChanged() {
        super.onChanged()
        InteractiveImageView.onDataSetChanged(view)
    }
}
