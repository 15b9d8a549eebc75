/*
 * Decides how the configurator shows a configuration: its toolbar set, its 3D mode and the layer
 * id for that mode. It also loads a predefined project's JSON file into the configuration and
 * starts the asynchronous download and read subscriptions, each registered with a
 * DisposableRegistry under a fixed name. subscribeConfiguration wraps the callbacks and hands them
 * to subscribeDownload. That step either registers a ConfigurationDownloadTask, which runs
 * loadPredefinedProject off the UI thread, or passes the configuration straight to the load
 * consumer. Every failure goes through ErrorReporter, which shows a message before forwarding the
 * throwable.
 */
package app.configurator

import engine.FirstEngineRunner
import com.google.common.io.Files
import analytics.ProjectRepository as ProjectData
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Company
import com.talrerel.quadenix.core.model.objects.server.PredefinedProject
import app.configurator2.AppController
import app.data.row.DataLayerRegistry
import app.module.OneModule
import app.module.ZeroModule
import exceptions.JsonStorageException
import app.error.FailureException
import app.error.StateException
import app.scene8.PrimaryScene
import app.scene8.ScaledScene
import app.scene8.SecondaryScene
import project.io.ProjectImporter
import json.JsonParser as JsonDecoder
import json.JsonNode as ParsedJson
import app.manipulation.ToolbarConfig
import diagnostics2.ErrorReport
import app.caldaro.ProjectEditState
import app.database.StorageHolder
import camera.CameraScreen
import java.io.File
import java.nio.charset.Charset
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.BackpressureStrategy

object ConfigurationHelper {
    @JvmStatic
    fun selectConfiguratorState(configuration: Configuration): ToolbarConfig {
        return if (configuration.isForcingPOIUsage(true)) {
            AppController.allPoiToolbarConfig
        } else if (configuration.isModular) {
            if (ModelConfiguration.isConfiguratorInAppModularConfigEnabled) AppController.addOnlyToolbarConfig else AppController.toolbarSettings
        } else {
            AppController.poiSettings
        }
    }

    @JvmStatic
    fun resolveVisualizationMode(catalog: Catalog): Mode3d {
        var mode3d: Mode3d = catalog.getVisualizationMode()
        if (mode3d == Mode3d.USE_COMPANY_VALUE) {
            val company: Company? = StorageHolder.companyCache.findCompanyByCatalog(catalog)
            mode3d = company!!.getVisualizationMode()
        }
        return mode3d
    }

    @JvmStatic
    fun modeToLayerId(mode: Mode3d): Int {
        return when (mode) {
            Mode3d.AR -> FirstEngineRunner.engineId
            Mode3d.FREEZE, Mode3d.FREEZE_PRECOMPUTED, Mode3d.ERASER -> PrimaryScene.TYPE_ID
            Mode3d.FREEZE_WHITE_PAGE -> SecondaryScene.TYPE_ID
            // The line editor's scene is the one that its commands (CmdLineEditorLoad, Clear,
            // Validate) and its lines (GdxStatusSource.orders) address.
            Mode3d.LINE_EDITOR -> OneModule.VALUE
            Mode3d.MASK_EDITOR -> ZeroModule.VALUE
            Mode3d.VERTICALITY -> ScaledScene.TYPE_ID
            Mode3d.WHITEPAGE_EDITOR, Mode3d.WHITEPAGE_CAMERA -> OneModule.VALUE
            Mode3d.VIEWER -> CameraScreen.SCREEN_TYPE
            else -> CameraScreen.SCREEN_TYPE
        }
    }

    @JvmStatic
    fun resolveMode3d(state: ProjectEditState): Mode3d {
        var mode3d: Mode3d = AppController.current().defaultMode3d()
        if (mode3d == Mode3d.SERVER_DEFAULT) {
            var catalog: Catalog? = null
            // Stops at the first configuration that has a catalog, so configuration order decides
            // which catalog is used.
            for (configuration: Configuration in state.project.allConfigurations()) {
                catalog = configuration.catalog()
                if (catalog != null) {
                    break
                }
            }
            if (catalog == null) {
                catalog = DataLayerRegistry.catalogData.findPrimaryCatalog(false)
            }
            mode3d = if (catalog == null) Mode3d.VIEWER else resolveVisualizationMode(catalog)
        }
        val displayMode: Mode3d? = state.displayMode
        val mode: Mode3d = displayMode ?: mode3d
        val required3dMode: Mode3d? = state.project.environment().type().required3dMode()
        return required3dMode ?: mode
    }

    @JvmStatic
    fun subscribeDownload(
        subscription: DisposableRegistry,
        configuration: Configuration,
        onError: Consumer<Throwable>?,
        onLoaded: Consumer<Configuration>?
    ) {
        // Only configurations with a predefined project need a download. Others go straight to onLoaded,
        // which must be a ConfigLoadConsumer here or the cast throws.
        if (configuration.predefinedProject() != null) {
            // The task only builds its subscription when invoked; its Disposable is what the
            // registry holds.
            subscription.replaceWith("ProjectDownload", ConfigurationDownloadTask(configuration, onLoaded, onError))
        } else {
            (onLoaded as ConfigLoadConsumer).accept(configuration)
        }
    }

    @JvmStatic
    fun loadPredefinedProject(configuration: Configuration) {
        val project: PredefinedProject? = configuration.predefinedProject()
        if (project != null) {
            val filePath: String? = Model.files().file(project.projectFile())
            if (filePath != null) {
                val predefinedProject = configuration.predefinedProject()
                // Reads the whole file with the platform default charset.
                val parsedContent: ParsedJson = JsonDecoder.parse(Files.asCharSource(File(filePath), Charset.defaultCharset()).read())
                // A fresh registry is built over the parsed JSON. It needs a live AppController
                // instance, or the `!!` throws.
                val projectData = DataLayerRegistry(
                    ProjectImporter(parsedContent),
                    AppController.instanceOrNull()!!
                ).getOrCreate(DataLayerRegistry.DataLayerType.PROJECTS) as ProjectData
                // The first argument keeps its default value.
                val list: List<Project> = projectData.searchProjects(savedForUser = false, filter = null)
                // Exactly one project is accepted. A file giving 0 or 2 projects throws
                // JsonStorageException, which ErrorReporter shows as ERROR_PROJECT_INVALID.
                if (list.size != 1) {
                    throw JsonStorageException("Extracted ${list.size} projects from json file !")
                }
                val importedProject: Project = list[0]
                for (loadedConfiguration in importedProject.allConfigurations()) {
                    // Each imported configuration records the source configuration's furniture as
                    // its origin.
                    loadedConfiguration.predefinedProjectOrigin = configuration.furniture()
                }
                // Assigned last, so loadedProject is set only after the count check and the origin
                // loop succeed.
                predefinedProject.loadedProject = importedProject
            }
        }
    }

    @JvmStatic
    fun subscribeConfigurationReading(
        configurationId: Long,
        parametricInformation: ParametricInformation?,
        subscription: DisposableRegistry,
        onSuccess: Consumer<Configuration>,
        onError: Consumer<Throwable>
    ) {
        // The read runs on Schedulers.io(), and onSuccess or onError is called on the UI scheduler.
        subscription.replaceWith("ConfigurationReading") {
            val configurationData = DataLayerRegistry.configurationData
            Flowable.create<Configuration>(
                { emitter -> emitter.onNext(configurationData.buildConfigurationFromFurnitureId(configurationId, parametricInformation)); emitter.onComplete() }, BackpressureStrategy.BUFFER
            ).subscribeOn(Schedulers.io()).onBackpressureBuffer().observeOn(AppController.current().uiScheduler())
                .subscribe(onSuccess, onError)
        }
    }

    @JvmStatic
    fun subscribeConfiguration(
        subscription: DisposableRegistry,
        configuration: Configuration,
        onLoaded: Consumer<Configuration>?,
        onError: Consumer<Throwable>?
    ) {
        // Errors pass through ErrorReporter, so the user sees a message before onError is called.
        subscribeDownload(subscription, configuration, ErrorReporter(onError), ConfigLoadConsumer(onLoaded, configuration, onError) as Consumer<Configuration>)
    }

    /**
     * Chooses a message key from the throwable's exact class, shows the error report and then
     * forwards the throwable to delegate.
     */
    class ErrorReporter(@JvmField val delegate: Consumer<Throwable>?) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            val errorReport: ErrorReport = ErrorReport.from(throwable)
            val messageKey: Strings?
            val cls: Class<out Throwable> = throwable.javaClass
            // Exact class equality is used, so a subclass of these exceptions gets no key.
            messageKey = if (cls == StateException::class.java) {
                // The report is logged silently, and the update-needed message is still attached.
                errorReport.silent()
                Strings.ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE
            } else if (cls == FailureException::class.java) {
                Strings.ERROR_PROJECT_VERSION_UNREADABLE
            } else if (cls == JsonStorageException::class.java) {
                Strings.ERROR_PROJECT_INVALID
            } else {
                null
            }
            // With no key, the report keeps the message ErrorReport.from produced.
            if (messageKey != null) {
                val text: String = Model.instance().text(messageKey)
                errorReport.state.message = text
            }
            AppController.current().showError(
                errorReport.state
            )
            // The error is already shown before this point. A null delegate then throws here.
            delegate!!.accept(throwable)
        }

    }
}
