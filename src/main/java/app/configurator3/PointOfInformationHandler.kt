/*
 * Passes each point of information to the presenter as the one to show, with no filtering.
 */
package app.configurator3

import com.talrerel.quadenix.core.model.objects.server.PointOfInformation

class PointOfInformationHandler(private val controller: ConfiguratorController) :
    (PointOfInformation) -> Unit {
    override fun invoke(poi: PointOfInformation) {
        controller.presenter.setPointOfInformation(poi)
    }
}
