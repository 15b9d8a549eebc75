package app.deeplink

import com.talrerel.quadenix.android.util.AppOpeningManager
import com.talrerel.quadenix.core.model.objects.server.Furniture

class LoadFurnitureAction(
    private val furnitureSource: ze.z_2<Furniture>,
    private val manager: AppOpeningManager
) : Function0<Any> {
    /**
     * Returns whatever l returns. Loaded furniture opens in visualization, and a failure goes to
     * the manager's error display.
     */
    override operator fun invoke(): Any {
        val visualize: Function1<Furniture, Unit> = VisualizeFurnitureAction(manager)
        val reportError: Function1<Throwable, Unit> = OpeningErrorReporter(manager)
        return furnitureSource.l({ visualize(it) }, { reportError(it) })
    }
}
