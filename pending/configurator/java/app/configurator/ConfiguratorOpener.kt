package app.configurator

import app.caldaro.ProjectEditState
import app.deeplink.ConfigurationConsumer
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/**
 * Opens configurations and projects in the configurator. Every opening is registered under one
 * key of the caller's registry, so a new opening replaces one still pending.
 *
 * Not written yet (their behaviour is not known from the tree): loadState(state) and
 * stateObservable(state), with RetrySubscription's LoadResultMapper and ConfiguratorOpenAction.
 */
object ConfiguratorOpener {
    /** The key the openings are registered under (the one ConfigurationConsumer uses too). */
    private const val OPENER_KEY = "ConfiguratorOpennerKey"

    /** Whether a configuration can be shown: it needs at least one model document (ModelPresenceCheck). */
    enum class ValidationState {
        VALID,
        NO_MODEL_ERROR,
    }

    /**
     * Downloads the configuration's predefined project when it has one, then opens the loaded
     * project, or the configuration alone, with [projectOperation] (ConfigurationConsumer kind 1).
     */
    @JvmStatic
    fun openConfiguration(
        switchingAdapter: DisposableRegistry,
        configurationToLoad: Configuration,
        projectOperation: ProjectEditState.ProjectOperation,
        consumerGateway: Consumer<Throwable>,
    ) {
        ConfigurationHelper.subscribeConfiguration(
            switchingAdapter,
            configurationToLoad,
            ConfigurationConsumer(switchingAdapter, projectOperation, configurationToLoad, consumerGateway, 1),
            consumerGateway,
        )
    }

    /** Reads the configuration [configurationId] from the cache, then opens it as [openConfiguration] does. */
    @JvmStatic
    fun openConfigurationById(
        subscriptions: DisposableRegistry,
        configurationId: Long,
        projectOperation: ProjectEditState.ProjectOperation,
        onError: (Throwable) -> Unit,
    ) {
        val errors = Consumer<Throwable> { onError(it) }
        ConfigurationHelper.subscribeConfigurationReading(
            configurationId,
            null,
            subscriptions,
            ConfigLoadConsumer(subscriptions, projectOperation, errors),
            errors,
        )
    }

    /** Opens a copy of [project] in a new edit state with [operation]. */
    @JvmStatic
    @JvmOverloads
    fun openProject(
        subscriptions: DisposableRegistry,
        onError: Consumer<Throwable>,
        project: Project,
        operation: ProjectEditState.ProjectOperation = ProjectEditState.ProjectOperation.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS,
    ) {
        val state = ProjectEditState()
        state.operation = operation
        state.copyProjectTo(project)
        subscriptions.replaceWith(OPENER_KEY) { RetrySubscription(state, onError)() as Disposable }
    }
}
