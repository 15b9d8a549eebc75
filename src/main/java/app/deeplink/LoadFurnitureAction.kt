package app.deeplink

import com.talrerel.quadenix.android.util.AppOpeningManager
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

class LoadFurnitureAction(
    private val furnitureSource: Single<Furniture>,
    private val manager: AppOpeningManager
) : Function0<Disposable> {
    /**
     * Returns the subscription. Loaded furniture opens in visualization, and a failure goes to
     * the manager's error display.
     */
    override operator fun invoke(): Disposable {
        val visualize: Function1<Furniture, Unit> = VisualizeFurnitureAction(manager)
        val reportError: Function1<Throwable, Unit> = OpeningErrorReporter(manager)
        return furnitureSource.subscribe({ visualize(it) }, { reportError(it) })
    }
}
