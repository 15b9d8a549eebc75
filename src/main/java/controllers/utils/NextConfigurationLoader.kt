package controllers.utils

import app.caldaro.ProjectEditState
import app.configurator.ConfiguratorOpener
import app.configurator.DisposableRegistry
import app.configurator2.AppController
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.server.Furniture
import diagnostics2.ErrorReport
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

/** Opens the product after [furniture] in its category list (the first one after the last). */
class NextConfigurationLoader(
    private val furniture: Furniture,
    private val subscriptions: DisposableRegistry,
) : () -> Any? {
    override fun invoke(): Any? = openNeighbour(furniture, 1, subscriptions)
}

/**
 * Opens the product [by] places from [furniture] in its category list in place of the configured
 * one. The disposable is the search of that product; its opening runs under the opener's key.
 */
internal fun openNeighbour(furniture: Furniture, by: Int, subscriptions: DisposableRegistry): Any? {
    val onError = Consumer<Throwable> { AppController.current().showError(ErrorReport.forError(it).value) }
    return DataLayerRegistry.furnitureData.observeNeighbour(furniture, by)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { neighbour ->
                ConfiguratorOpener.openConfigurationById(
                    subscriptions,
                    neighbour.id(),
                    ProjectEditState.ProjectOperation.CLEAN_LOAD_CONFIG,
                    onError,
                )
            },
            onError,
        )
}
