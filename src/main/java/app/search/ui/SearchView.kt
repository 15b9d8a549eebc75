package app.search.ui

import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.project.sort.ProjectRow
import listeners.PartSlotListener

interface SearchView : BaseView, PartSlotListener {
    fun addListener(listener: Any)
    fun setOpeningMode3(openingMode: BaseFragment.OpeningMode)
    /**
     * The query is a non-null String, so an empty query is possible but null is not.
     */
    val query: String
    fun removeListener(listener: Any)
    val results: List<ProjectRow>
    val hint: String
    fun showEmptyCartDialog()
    fun reload()
    fun requestPriceRecap()
}
