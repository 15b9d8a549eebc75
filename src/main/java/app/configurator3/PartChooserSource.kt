/*
 * Declares how chooser launches and loading info are obtained; launchFor returns null when no
 * launch applies.
 */
package app.configurator3

import app.configurator3.PartChooser.ChooserLaunch
import app.configurator3.PartChooser.PartLoadingInfo
import app.configurator4.InAppConfiguration
import com.talrerel.quadenix.core.model.objects.server.Accessory

interface PartChooserSource {
    fun launchFor(inAppConfiguration: InAppConfiguration): ChooserLaunch?

    fun getDefaultLaunch(): ChooserLaunch

    fun createLoadingInfo(accessory: Accessory, selectedPartId: Long): PartLoadingInfo
}
