package app.configurator3

import app.capture.CaptureProcessor
import app.configurator.FlowableBridge
import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings
import app.configurator4.ConfigPointSelectOp
import app.data.lines.SaveLinesTask
import app.data.row.DataLayerRegistry
import app.deeplink.CallbackConsumer
import app.deeplink.ForwardingConsumer
import app.drawing.DrawnLines
import app.errors.RuntimeExceptions
import app.events.ObjectSelector
import errors.DisplayableException
import app.focus.FocusController
import app.fragments.ActionRunnable
import app.locator.Locator
import app.observable.LatestValueSubject
import app.planes.PlaneTracker
import app.requests.PendingRequest
import app.selection.SelectionSet
import app.ui.callback.ActionDispatcher
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import diagnostics2.ErrorReport
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.FlowCollector
import touch.ObjectTouchHandler
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

class ConfiguratorController {
    object SetPriceConfigurableMode : () -> Unit {
        override fun invoke() {
            // Uses the current AppController rather than held settings, so it acts on whichever
            // controller is current when invoked.
            AppController.current().setHiddenPanels(ConfiguratorSettings.Panel.PRICE_CONFIGURABLE)
        }
    }
    private class ViewFinderStatusSubscription(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) : () -> Any? {
        override fun invoke(): Any {
            val viewFinderStatus = PlaneTracker.viewFinderStatus
            val viewFinderSubject = FlowableBridge.toFlowable(viewFinderStatus)
                .observeOn(killSwitch.observeScheduler())
            val onSubscribe = ViewFinderStatusHandler(controller)
            return viewFinderSubject.subscribe(ForwardingConsumer(onSubscribe, 3), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION)
        }
    }
    private class EmptyClickHandler(
        private val controller: ConfiguratorController
    ) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            // Tracking failures are ignored, so one failed report never ends collection of later
            // empty clicks.
            try {
                controller.trackClick(
                    if (value) ActionDispatcher.Action.EMPTY_CLICK_BY_USER else ActionDispatcher.Action.EMPTY_CLICK_NOT_BY_USER
                )
            } catch (e: Throwable) {
            }
        }
    }
    private class CaldaRoStatusSubscription(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) : () -> Any? {
        override fun invoke(): Any {
            val caldaRoStatus = ObjectSelector.caldaRoStatus
            val accessorySubject = FlowableBridge.toFlowable(caldaRoStatus)
                .observeOn(killSwitch.observeScheduler())
            val onSubscribe = AccessoryHandler(controller)
            return accessorySubject.subscribe(CallbackConsumer(onSubscribe, 5), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION)
        }
    }

    private class ListCollector(
        private val onError: ((Throwable) -> Unit)?,
        private val controller: ConfiguratorController
    ) : FlowCollector<List<*>> {
        override suspend fun emit(value: List<*>) {
            try {
                // A failure for one project list goes to onError, and collection continues with
                // the next list.
                controller.projects.setProjects(value)
            } catch (throwable: Throwable) {
                onError?.invoke(throwable)
            }
        }
    }
    private class Display3dErrorHandler(
        private val killSwitch: ConfiguratorSettings
    ) : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            // Touch handling failures are shown as failure reports through the held settings.
            killSwitch.showError(ErrorReport.forFailure(throwable).value)
        }
    }
    private class MaskCreationErrorHandler(
        private val killSwitch: ConfiguratorSettings
    ) : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            // The message text is looked up each time an error occurs, not once when the handler
            // is built.
            val errorMessage = Model.instance().text(Strings.ERROR_MASK_CREATION)
            killSwitch.showError(ErrorReport.forFailure(DisplayableException(errorMessage, error, 2)).value)
        }
    }
    private class LinesSaveCollector(
        private val onError: ((Throwable) -> Unit)?,
        private val onFinally: (() -> Unit)?,
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) : FlowCollector<DrawnLines> {
        override suspend fun emit(value: DrawnLines) {
            try {
                val baseCapture: BaseCapture? = controller.projects.scene.configuration.environment()
                    .currentBaseCapture()
                if (baseCapture != null) {
                    val linesStore = DataLayerRegistry.linesStore()
                    // The save is handed to the background executor and not awaited. Panels are
                    // hidden and the mode is reapplied before the lines are stored, and errors
                    // inside SaveLinesTask are not caught by this try.
                    linesStore.database.executors.background()
                        .submit(SaveLinesTask(value, baseCapture, linesStore))
                    killSwitch.setHiddenPanels(ConfiguratorSettings.Panel.PROJECTS)
                    // The 3D mode switches to the capture's associated mode only in lit render.
                    if (controller.litRender) {
                        val focusMode: Mode3d = baseCapture.associated3dMode()
                        controller.applyMode3d(focusMode)
                    }
                } else {
                    val exception = IllegalStateException(
                        "Cannot save the lines for this environment type : " +
                            controller.projects.scene.configuration.environment().type().name
                    )
                    killSwitch.showError(ErrorReport.forError(exception).value)
                }
            } catch (t: Throwable) {
                onError?.invoke(t)
            } finally {
                // Runs after every value, saved or not, so the view refreshes even when there is
                // no capture or saving threw.
                onFinally?.invoke()
            }
        }
    }

    private object ThrowableLogger : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            // Reports through the current AppController, so it needs no settings reference.
            AppController.current().showError(ErrorReport.forError(throwable).value)
        }
    }
    private class TimedRequest(
        private val request: PendingRequest,
        private val controller: ConfiguratorController,
        private val duration: Long?
    ) : () -> Any? {
        override fun invoke(): Any {
            val delayUnit = TimeUnit.MILLISECONDS
            val delayDuration = 300L
            val timer = Completable.timer(delayDuration, delayUnit)
            // The request runs through ActionRunnable with this controller and the optional
            // duration, which may be null.
            val requestedAction = ActionRunnable(request, controller, duration, 3)
            return timer.andThen(Completable.fromRunnable(requestedAction).subscribeOn(Schedulers.io())).subscribe()
        }
    }
    private class Display3dJob(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) {
        suspend fun run() {
            // Touches come from the shared repository. The job runs until the flow ends, fails, or
            // is cancelled.
            val store = Locator.repository()
            val flow = store.touches()
            val onError = Display3dErrorHandler(killSwitch)
            try {
                flow.collect(Display3dCollector(onError, controller))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                onError(t)
            }
        }
    }
    private class SelectionStatusSubscription(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) : () -> Any? {
        override fun invoke(): Any {
            val selectionStatus = SelectionSet.selectionStatus
            val selectionSubject = FlowableBridge.toFlowable(selectionStatus)
                .observeOn(killSwitch.observeScheduler())
            val selectionHandler = ObjectSelectionHandler(controller)
            return selectionSubject.subscribe(ForwardingConsumer(selectionHandler, 2), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION)
        }
    }
    private class ListErrorHandler(
        private val killSwitch: ConfiguratorSettings
    ) : (Throwable) -> Unit {
        override fun invoke(updateThrowable: Throwable) {
            killSwitch.showError(ErrorReport.forError(updateThrowable).value)
        }
    }

    private class ListJob(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) {
        /**
         * Project lists come from the shared repository. Each emitted list replaces the
         * controller's projects.
         */
        suspend fun run() {
            val store = Locator.repository()
            val flow = store.projects()
            val onError = ListErrorHandler(killSwitch)
            try {
                // Errors thrown by the flow itself end collection. They are reported once through
                // the same handler used for single lists.
                flow.collect(ListCollector(onError, controller))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                onError(t)
            }
        }
    }
    private class Display3dCollector(
        private val onError: ((Throwable) -> Unit)?,
        private val controller: ConfiguratorController
    ) : FlowCollector<ObjectTouchHandler.TouchSnapshot> {
        override suspend fun emit(value: ObjectTouchHandler.TouchSnapshot) {
            try {
                val presenter = controller.presenter
                // Each touch snapshot becomes a ConfigPointSelectOp posted to the presenter. If
                // posting fails, the error is reported and later touches are still handled.
                presenter.post(ConfigPointSelectOp(value, presenter))
            } catch (t: Throwable) {
                onError?.invoke(t)
            }
        }
    }
    private class InfoStatusSubscription(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) : () -> Any? {
        override fun invoke(): Any {
            val infoStatus = FocusController.infoStatus
            val iFocusSubject = FlowableBridge.toFlowable(infoStatus)
                .observeOn(killSwitch.observeScheduler())
            val iFocusHandler = SetFlagHandler(controller)
            val iFocusErrorHandler = ReportThrowable(killSwitch)
            // Unlike the viewfinder, accessory and selection subscriptions, this one sends stream
            // errors to ReportThrowable rather than the shared default.
            return iFocusSubject.subscribe(ForwardingConsumer(iFocusHandler, 7), CallbackConsumer(iFocusErrorHandler, 9), Functions.EMPTY_ACTION)
        }
    }

    private class ViewRefreshAction(
        private val controller: ConfiguratorController
    ) : () -> Unit {
        override fun invoke() {
            controller.view.refresh()
        }
    }

    private class ConfiguratorRefreshAction(
        private val controller: ConfiguratorController
    ) : () -> Unit {
        override fun invoke() {
            controller.view.refresh()
        }
    }
    private class ExceptionListenerSubscription(
        private val killSwitch: ConfiguratorSettings
    ) : () -> Any? {
        override fun invoke(): Any {
            var throwableSubject: LatestValueSubject<*>? = null
            try {
                // The shared runtime exception holder is created on first use
                if (RuntimeExceptions.instance == null) {
                    RuntimeExceptions.instance = RuntimeExceptions()
                }
                // The listener is cast to LatestValueSubject before it is bridged below.
                throwableSubject = RuntimeExceptions.instance.listener as LatestValueSubject<*>
            } catch (e: Exception) {
            }
            val exceptionSubject = FlowableBridge.toFlowable(throwableSubject!!)
                .observeOn(killSwitch.observeScheduler())
            val onNext = ForwardingConsumer(RuntimeExceptionHandler(killSwitch), 1)
            val onError = RuntimeExceptionErrorHandler(killSwitch)
            // Runtime exceptions arrive as values and go to RuntimeExceptionHandler. Errors of the
            // stream itself go to RuntimeExceptionErrorHandler.
            return exceptionSubject.subscribe(onNext, CallbackConsumer(onError, 4), Functions.EMPTY_ACTION)
        }
    }
    private class QueryStatusSubscription(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) : () -> Any? {
        override fun invoke(): Any {
            val configStatus = ObjectSelector.configStatus
            val queryStatusSubject = FlowableBridge.toFlowable(configStatus)
                .observeOn(killSwitch.observeScheduler())
            val queryStatusHandler = ConfigStatusHandler(controller)
            val queryErrorHandler = ConfigStatusErrorHandler(killSwitch)
            // Stream errors go to ConfigStatusErrorHandler, so query status failures are reported
            // by their own handler.
            return queryStatusSubject.subscribe(ForwardingConsumer(queryStatusHandler, 6), CallbackConsumer(queryErrorHandler, 8), Functions.EMPTY_ACTION)
        }
    }
    private class MaskCreationFailureHandler(
        private val killSwitch: ConfiguratorSettings
    ) : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            val errorMessage = Model.instance().text(Strings.ERROR_MASK_CREATION)
            killSwitch.showError(ErrorReport.forFailure(DisplayableException(errorMessage, throwable, 2)).value)
        }
    }

    private class LinesSaveJob(
        private val controller: ConfiguratorController,
        private val killSwitch: ConfiguratorSettings
    ) {
        /**
         * Drawn lines come from the shared repository. Each emission is saved for the current base
         * capture.
         */
        suspend fun run() {
            val store = Locator.repository()
            val flow = store.lines()
            // Line save failures are shown with the localized mask-creation message wrapping the
            // cause.
            val onError = MaskCreationErrorHandler(killSwitch)
            val onFinally = ViewRefreshAction(controller)
            try {
                flow.collect(LinesSaveCollector(onError, onFinally, controller, killSwitch))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                onError(t)
            }
        }
    }
    /**
     * Capture processor errors are shown as error reports through the held settings.
     */
    private class ExceptionErrorCallback(
        private val killSwitch: ConfiguratorSettings
    ) : CaptureProcessor.ErrorListener {
        override fun onError(e: Exception) {
            killSwitch.showError(ErrorReport.forError(e).value)
        }
    }
}
