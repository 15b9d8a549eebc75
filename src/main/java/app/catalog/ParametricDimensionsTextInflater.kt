package app.catalog

import android.view.LayoutInflater
import android.widget.TextView
import app.deeplink.getFlavorString
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricDimensionsFragment

/**
 * Optissime niches have a fixed height: the grid shows it as text where the other modes ask for it.
 */
class ParametricDimensionsTextInflater(
    private val inflater: LayoutInflater,
    private val fragment: CatalogParametricDimensionsFragment,
) : (CatalogParametricDimensionsFragment.DimensionsViewHolder) -> Unit {
    override fun invoke(holder: CatalogParametricDimensionsFragment.DimensionsViewHolder) {
        val context = holder.grid.context
        val height = fragment.catalogItem.parametricConfiguration!!.optissimeHeightDefault
        holder.grid.addView(TextView(context).apply {
            text = context.getFlavorString(R.string.height) + " : " + height.toInt() + " " + context.getFlavorString(R.string.mm)
        })
    }
}
