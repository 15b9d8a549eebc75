package app.configuration

import app.configurator3.ConfiguratorController

class UpdateArStateOp(private val presenter: ArPresenter) : (ConfiguratorController) -> Unit {
    /**
     * Readiness is evaluated on the controller passed in. The toolbar is then refreshed through
     * postArSetup.
     */
    override fun invoke(p: ConfiguratorController) {
        // hm hm hm this accesses internal stuff, and that is like not cool
        with(presenter) { postArSetup(p.isReadyToStart()) }
    }
}
