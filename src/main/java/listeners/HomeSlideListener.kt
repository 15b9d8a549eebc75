/*
 * Callback contract receiving the home slide that was clicked.
 */
package listeners

import com.talrerel.quadenix.core.model.objects.server.HomeSlide

interface HomeSlideListener {
    fun onSlideClicked(slide: HomeSlide)
}
