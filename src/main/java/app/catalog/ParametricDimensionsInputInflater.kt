/*
 * Builds one numeric field for a niche dimension and registers it with the dimensions screen. The
 * field is inflated into the holder's grid as a number input and wrapped in a DimensionInput for
 * the key. It is then labelled, appended to the grid and stored under its key in the holder's
 * inputs.
 */
package app.catalog

import android.view.LayoutInflater
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.util.views.DecimalEditText
import catalog.ItemSelectionHandler.SelectionState.Dimension2
import ui.widgets.TextInputs

/**
 * Adds the input of one niche dimension ([key]) to the grid: a number field labelled with the
 * dimension and its bounds, kept in the holder's inputs.
 */
class ParametricDimensionsInputInflater(
    private val inflater: LayoutInflater,
    private val key: Dimension2,
    private val fragment: CatalogParametricDimensionsFragment,
) : (CatalogParametricDimensionsFragment.DimensionsViewHolder) -> Unit {
    override fun invoke(holder: CatalogParametricDimensionsFragment.DimensionsViewHolder) {
        val item = fragment.catalogItem
        val built = TextInputs.inflateInput(holder.grid, "", true, TextInputs.InputType.NUMBER, null)
        // This needs the item's parametric configuration to be set; the last flag is true only in
        // the Optissime parametric display mode.
        val input = CatalogParametricDimensionsFragment.DimensionInput(
            built.parent,
            built.inputLayout,
            built.input as DecimalEditText,
            key,
            item.parametricConfiguration!!,
            item.displayMode == CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME,
        )
        // The hint is set only once the DimensionInput exists, because the label comes from it.
        input.layout.hint = input.label
        holder.grid.addView(built.parent)
        holder.inputs[key] = input
    }
}
