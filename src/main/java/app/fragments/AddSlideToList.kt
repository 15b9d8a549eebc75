/*
 * Appends each HomeSlide it is called with to the slides list in the HomeController's homeData.
 */
package app.fragments

import com.talrerel.quadenix.core.model.objects.server.HomeSlide
import kotlin.jvm.internal.Lambda

class AddSlideToList(private val homeController: HomeController) : (HomeSlide) -> Unit, Lambda<Unit>(1) {
    override fun invoke(it: HomeSlide) {
        homeController.homeData.slides.add(it)
    }
}
