/*
 * Builds one count button in an ItemCountViewHolder's grid. It inflates the button layout, labels
 * it with the count and wires a click listener carrying that count. It then adds the view to the
 * grid with auto-placed cell specs and records the button in the holder's buttons map under its
 * count.
 */
package app.catalog

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.gridlayout.widget.GridLayout
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricItemCountFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricItemCountFragment.ItemCountViewHolder

/**
 * A [Function1] that creates an item count button and adds it to the view holder's grid.
 */
internal class ItemCountButtonCreator(
    private val inflater: LayoutInflater,
    private val count: Int,
    private val fragment: CatalogParametricItemCountFragment,
) : (@JvmSuppressWildcards ItemCountViewHolder) -> Unit {
    override fun invoke(viewHolder: ItemCountViewHolder) {
        // Passing the grid as parent with attachToRoot false gives the view grid-compatible layout
        // params without attaching it, so addView below attaches it exactly once.
        val view = inflater.inflate(
            R.layout.item_parametric_itemcount_button,
            viewHolder.grid,
            false
        )
        val button: Button = view.findViewById(R.id.item_parametric_itemcount_button)
        button.text = count.toString()
        button.setOnClickListener(FragmentClickListener(fragment, count, 0))
        val itemParams =
            GridLayout.LayoutParams(view.layoutParams)
                .apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    // UNDEFINED specs let GridLayout put each new button in the next free cell
                    // instead of a fixed row or column.
                    columnSpec = GridLayout.spec(GridLayout.UNDEFINED)
                    rowSpec = GridLayout.spec(GridLayout.UNDEFINED)
                    setGravity(Gravity.NO_GRAVITY)
                }
        viewHolder.grid.addView(view, itemParams)
        // Keyed by count; a second button for the same count replaces the map entry, while both
        // views remain in the grid.
        viewHolder.buttons[count] = button
    }
}
