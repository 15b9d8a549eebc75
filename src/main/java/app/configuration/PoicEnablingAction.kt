package app.configuration

import app.configurator3.ConfiguratorController
import controller.ResetCallback
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.internal.functions.Functions
import java.util.concurrent.TimeUnit

/**
 * Builds the startup timer and attaches a ResetCallback for the controller. The dispatcher
 * launches the result.
 */
class PoicEnablingAction(private val controller: ConfiguratorController) : () -> Any {
    override fun invoke(): Any {
        val timer: Completable = Completable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io())
        return timer.subscribe(ResetCallback(controller, 1), Functions.ON_ERROR_MISSING)
    }
}
