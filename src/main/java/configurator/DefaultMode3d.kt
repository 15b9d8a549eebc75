package configurator

import app.configurator.ConfigurationHelper
import app.configurator2.AppController
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.server.Catalog

/** The app's default 3D mode; SERVER_DEFAULT takes the catalog's own visualization mode. */
fun defaultMode3d(catalog: Catalog): Mode3d {
    val mode3d = AppController.current().defaultMode3d()
    return if (mode3d == Mode3d.SERVER_DEFAULT) ConfigurationHelper.resolveVisualizationMode(catalog) else mode3d
}
