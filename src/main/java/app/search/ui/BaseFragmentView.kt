/*
 * Adds one initialize call, taking an opening mode, to BaseView and FurnitureListener.
 */
package app.search.ui

import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import listeners.FurnitureListener

interface BaseFragmentView : BaseView, FurnitureListener {
    fun initialize(openingMode: BaseFragment.OpeningMode)
}
