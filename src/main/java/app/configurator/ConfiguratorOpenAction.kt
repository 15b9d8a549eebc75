package app.configurator

import app.caldaro.ProjectEditState
import io.reactivex.rxjava3.functions.Consumer

/** Hands a checked state to the configurator; a failure to do so goes to [errorConsumer]. */
internal class ConfiguratorOpenAction(private val errorConsumer: Consumer<Throwable>) : (ProjectEditState) -> Unit {
    override fun invoke(state: ProjectEditState) {
        try {
            ConfiguratorOpener.loadState(state)
        } catch (e: Exception) {
            errorConsumer.accept(e)
        }
    }
}
