package app.configuration

import app.configurator3.ConfiguratorController
import controller.ResetCallback

/**
 * Builds the startup timer and attaches a ResetCallback for the controller. The dispatcher
 * launches the result.
 */
class PoicEnablingAction(private val controller: ConfiguratorController) : () -> Any {
    override fun invoke(): Any {
        val timer: ze.b_2 = if_.b_2(yf.a_2.a)
        return timer.k(ResetCallback(controller, 1), ef.a_2.e)
    }
}
