/*
 * Returns displayWebLinkIn3d from the current data layer's version, ignoring the Resources
 * argument.
 */
package app.configurator.menu2

import android.content.res.Resources
import app.data.row.DataLayerRegistry

object WebLinkIn3dEnabled : Function1<Resources, Boolean> {
  override fun invoke(res: Resources): Boolean {

        val dataLayer = DataLayerRegistry.current()
        return dataLayer.getVersion().displayWebLinkIn3d
    }
}
