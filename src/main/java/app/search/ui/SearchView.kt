package app.search.ui

import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.project.sort.ProjectRow
import listeners.PartSlotListener

interface SearchView : BaseView, PartSlotListener {
    fun addListener(listener: Any)
    fun initialize(openingMode: BaseFragment.OpeningMode)
    /**
     * The cart's total; null for an empty cart (the cart screen then hides its price views).
     */
    val query: String?
    fun removeListener(listener: Any)
    val results: List<ProjectRow>
    val hint: String
    fun showEmptyCartDialog()
    fun reload()
    fun requestPriceRecap()
}
