package app.catalog

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import app.deeplink.getFlavorString
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricDimensionsFragment

/**
 * Puts the yes/no question on the niche's depth in the grid, between the width and the depth: "yes"
 * (R.id.fragment_parametric_radio_yes) collapses the depth field, "no" (checked first) keeps it.
 */
class ParametricDimensionsRadioInflater(
    private val inflater: LayoutInflater,
    private val fragment: CatalogParametricDimensionsFragment,
) : (CatalogParametricDimensionsFragment.DimensionsViewHolder) -> Unit {
    override fun invoke(holder: CatalogParametricDimensionsFragment.DimensionsViewHolder) {
        val group = holder.radioGroup
        val context = group.context
        if (group.childCount == 0) {
            group.addView(RadioButton(context).apply {
                id = R.id.fragment_parametric_radio_yes
                text = context.getFlavorString(R.string.yes)
            })
            val no = RadioButton(context).apply { text = context.getFlavorString(R.string.no) }
            group.addView(no)
            group.check(no.id)
        }
        (group.parent as? ViewGroup)?.removeView(group)
        holder.grid.addView(group)
        group.setOnCheckedChangeListener(ParametricRadioListener(fragment))
    }
}
