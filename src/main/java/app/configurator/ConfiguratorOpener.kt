package app.configurator

import app.caldaro.ProjectEditState
import app.configurator2.AppController
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer

/**
 * Opens the configurator on a configuration, a project or a prepared state. What is opened is
 * first checked for a 3D model; the opening runs under one key of the caller's registry, so a new
 * opening replaces one still in progress.
 */
object ConfiguratorOpener {

    private const val OPENER_KEY = "ConfiguratorOpennerKey"

    /** Whether a configuration can be shown in 3D. */
    enum class ValidationState {
        VALID,
        NO_MODEL_ERROR,
    }

    /** The check of what [source] opens: the first configuration without a 3D model fails it. */
    fun stateObservable(source: ProjectEditState): Observable<ValidationState> =
        Observable.fromIterable(source.project.allConfigurations())
            .map { ModelPresenceCheck(it) }
            .filter { it != ValidationState.VALID }
            .first(ValidationState.VALID)
            .toObservable()

    /** Opens [configuration] once its predefined project, if any, is downloaded. */
    fun openConfiguration(
        switchingAdapter: DisposableRegistry,
        configurationToLoad: Configuration,
        projectOperation: ProjectEditState.ProjectOperation,
        consumerGateway: Consumer<Throwable>,
    ) {
        ConfigurationHelper.subscribeConfiguration(
            switchingAdapter,
            configurationToLoad,
            { loaded: Configuration ->
                val state = ProjectEditState()
                state.operation = projectOperation
                state.project.addConfiguration(loaded)
                switchingAdapter.replaceWith(OPENER_KEY, RetrySubscription(state, consumerGateway))
            },
            consumerGateway,
        )
    }

    /** Reads the configuration of that id from the cache, then opens it. */
    fun openConfigurationById(
        subscriptions: DisposableRegistry,
        configurationId: Long,
        projectOperation: ProjectEditState.ProjectOperation,
        onError: Consumer<Throwable>,
    ) {
        ConfigurationHelper.subscribeConfigurationReading(
            configurationId,
            null,
            subscriptions,
            @Suppress("UNCHECKED_CAST")
            (ConfigLoadConsumer(subscriptions, projectOperation, onError) as Consumer<Configuration>),
            onError,
        )
    }

    /** Opens a copy of [project] as the edited project. */
    fun openProject(
        subscriptions: DisposableRegistry,
        onError: Consumer<Throwable>,
        project: Project,
        projectOperation: ProjectEditState.ProjectOperation = ProjectEditState.ProjectOperation.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS,
    ) {
        val state = ProjectEditState()
        state.operation = projectOperation
        project.copyIn(state.project)
        subscriptions.replaceWith(OPENER_KEY, RetrySubscription(state, onError))
    }

    /**
     * Hands [state] to the configurator, which opens it once its screen has started, and starts
     * that screen; a started configurator (its screen in front: its own catalog adds to it) opens
     * it in that screen.
     */
    fun loadState(state: ProjectEditState) {
        val configurator = AppController.getChooserState()
        if (configurator.isActive) return configurator.openWhenReady(ConfigurationHelper.resolveMode3d(state), state)
        configurator.setPendingOpening(ConfigurationHelper.resolveMode3d(state), state)
        AppController.settings.reset()
    }
}
