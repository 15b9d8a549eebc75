/*
 * Extends PhotoPointCallback with slide refresh, reset and populate calls, and current-slide
 * selection under an update mode.
 */
package app.search.ui

import com.talrerel.quadenix.android.activities.fragments.home.HomeSlideGridFragment
import ui.widgets.PhotoPointCallback

interface BoundSlideView : PhotoPointCallback {
    fun onHomeSlidesRefresh()
    fun selectCurrentSlide(updateMode: HomeSlideGridFragment.UpdateMode)
    fun populateSlides()
    fun onHomeReset()
}
