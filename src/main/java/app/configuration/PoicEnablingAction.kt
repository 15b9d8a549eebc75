package app.configuration

import app.configurator3.ConfiguratorController
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.internal.functions.Functions
import java.util.concurrent.TimeUnit

/**
 * Builds the startup timer that turns the controller's POIC on. The dispatcher
 * launches the result.
 */
class PoicEnablingAction(private val controller: ConfiguratorController) : () -> Any {
    override fun invoke(): Any {
        val timer: Completable = Completable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io())
        return timer.subscribe(Action { controller.mToolboxEtcBanner.setPoicEnabled(true) }, Functions.ON_ERROR_MISSING)
    }
}
