/*
 * Holds a Project together with its editing state: the selected configuration ids, a pending
 * operation, a display mode and the configurations queued for removal. The query methods work out
 * what can be edited from the selection. When nothing is selected they fall back to the project's
 * only displayable configuration, its visible 3D room, or its basic configurations. An operation
 * is prepared on a target state (prepareRemoval) and then carried over with applyTo, whose path
 * depends on the operation's flags. Several checks read global state through AppController,
 * DataLayerRegistry and ModelConfiguration rather than only this instance.
 */
package app.caldaro

import app.configurator2.AppController
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurationTargets
import com.talrerel.quadenix.core.model.objects.server.Catalog
import java.io.Serializable

/**
 * Serializable, so every field type stored here is expected to serialize with it.
 */
class ProjectEditState : Serializable {

    /**
     * Nothing in this class reads or copies it; copyInto and reset leave it untouched.
     */
    var context: ChangeOptions? = null
    /**
     * copyInto carries it over. applyTo sets it to null before handing it to the target.
     */
    var displayMode: Mode3d? = null
    /**
     * Ids whose configuration is no longer in the project stay in this list but are dropped by
     * getSelectedConfigurations.
     */
    val selectedConfigurationIds = ArrayList<Long>()
    /**
     * Never replaced; reset clears it in place and copyInto overwrites the destination's project
     * through copyIn.
     */
    val project = Project()

    /** The project this state edits. */
    val state: Project get() = project

    /** Whether we do have the last version of a project. */
    private var upToDate = true

    /**
     * Read by applyTo to choose how this state is merged into another one; reset and IDLE mean
     * nothing to apply.
     */
    var operation = ProjectOperation.IDLE
    /**
     * Filled on the target by prepareRemoval and consumed by applyTo only when the operation is
     * negative.
     */
    val configurationsToRemove = ArrayList<Configuration>()

    /** False once the state was built from another one (a load, not the first opening). */
    var isInitial = true

    /** The accessory selected in the project, with the configuration that holds it. */
    var selectedAccessory: CaldaRoInfo? = null
    /** Instance ids whose loading or removal completed, waiting to be committed. */
    val pendingConfigurations: MutableList<Long> = ArrayList()

    /**
     * A single configuration yields NONE without overridable targets, IN_APP when it uses in-app
     * config, and otherwise POIC only if some target is displayable. Example: one POIC
     * configuration whose only target is a shade whose parent instance has no "anchor" models
     * gives NONE. Several configurations never give POIC.
     */
    fun resolveDisplayMode(
        includeAccessories: Boolean = true,
        includeShades: Boolean = true,
        targetedConfigurations: List<Configuration> = getEditableConfigurations(
            includeAccessories, includeShades
        )
    ): OrderType =
        when {
            // Also reached when getEditableConfigurations returns an empty list because
            // multi-selection editing is switched off for the requested kinds.
            targetedConfigurations.isEmpty() -> OrderType.NONE
            targetedConfigurations.size == 1 ->
                targetedConfigurations.first().let { config ->
                    val targets = config.targets.allOverridableTargets(
                        includeAccessories,
                        includeShades,
                    )
                    when {
                        targets.isEmpty() -> OrderType.NONE
                        else -> {
                            var displayMode =
                                if (config.isUsingInAppConfig()) OrderType.IN_APP else OrderType.POIC
                            // Only POIC needs the extra check; IN_APP is returned as soon as
                            // targets exist.
                            if (displayMode == OrderType.POIC) {
                                // Check that at least one target can be displayed.
                                val canHavePoii =
                                    targets.isNotEmpty() && targets.any { target: ConfigurableTarget ->
                                        if (!target.isForShades) {
                                            // No specific check to do for furnitures.
                                            true
                                        } else {
                                            // Check if the parent has an anchor model.
                                            val instance = config.modifiableForInstanceId(
                                                target.mainInstance().location().parentId,
                                                false
                                            )
                                            // A shade target counts only when its parent instance
                                            // is found and has at least one "anchor" model;
                                            // furniture targets always count.
                                            instance != null && instance.models("anchor").isNotEmpty()
                                        }
                                    }
                                if (!canHavePoii) {
                                    displayMode = OrderType.NONE
                                }
                            }
                            displayMode
                        }
                    }
                }
            else -> {
                // With several configurations only targets shared by all of them matter; any
                // shared target gives IN_APP.
                val commonTargets = ConfigurationTargets.commonTargetsOf(
                    targetedConfigurations,
                    includeAccessories,
                    includeShades,
                )
                when {
                    commonTargets.isNotEmpty() -> OrderType.IN_APP
                    else -> OrderType.NONE
                }
            }
        }

    /**
     * The source is the selected configurations, else the single configuration, else all basic
     * configurations. Lists of two or more are then gated by the multi-selection flags. Example:
     * two selected, accessories only, with accessory multi-selection disabled, gives an empty
     * list.
     */
    fun getEditableConfigurations(
        includeAccessories: Boolean,
        includeShades: Boolean
    ): List<Configuration> {
        val configurations = when {
            selectedConfigurationIds.isNotEmpty() -> {
                getSelectedConfigurations()
            }
            else -> {
                val singleConfig = this.getSingleConfiguration()
                when (singleConfig) {
                    null -> project.basicConfigurations().toMutableList()
                    else -> mutableListOf(singleConfig)
                }
            }
        }
        // Zero or one configuration is returned as is, without checking the multi-selection flags.
        if (configurations.size <= 1) return configurations
        val isMultiSelectionRelatedDataApplicable = when {
            // Asking for neither accessories nor shades falls to the else branch, so any multiple
            // list is discarded.
            includeAccessories && !includeShades -> {
                ModelConfiguration.isAccessoryChangeOnMultiselectionEnabled
            }
            includeShades && !includeAccessories -> {
                ModelConfiguration.isShadeChangeOnMultiselectionEnabled
            }
            includeAccessories && includeShades -> {
                ModelConfiguration.isAccessoryChangeOnMultiselectionEnabled ||
                        ModelConfiguration.isShadeChangeOnMultiselectionEnabled
            }
            else -> false
        }
        return when {
            !isMultiSelectionRelatedDataApplicable -> emptyList()
            else -> configurations
        }
    }

    /**
     * Reads the application's shared projectState, not this instance. It prefers the single
     * configuration, otherwise the selected list, which may be empty.
     */
    fun getCurrentConfigurations(): List<Configuration> {
        val singleConfiguration = AppController.getInstance().data().projectState.getSingleConfiguration()
        return if (singleConfiguration != null) {
            listOf(singleConfiguration)
        } else {
            AppController.getInstance().data().projectState.getSelectedConfigurations()
        }
    }

    /**
     * Works on a copy, so the name, photo, tags and creation preparation go to the returned
     * state's project and not to this one.
     */
    fun createProjectFrom(creationInfo: ProjectSummary): ProjectEditState {
        val projectEditState = this.copy()
        applyCreationInfo(projectEditState.project, creationInfo)
        projectEditState.project.prepareForCreation(
            true,
            false,
            false
        )
        return projectEditState
    }

    /**
     * Each tag call replaces the project's one tag of that category, so the project keeps at most
     * one customer tag and one user login tag.
     */
    fun applyCreationInfo(
        project: Project,
        creationInfo: ProjectSummary
    ) {
        project.setName(creationInfo.name)
        project.setPhoto(creationInfo.photo)
        project.replaceUniqueTagOfCategory(
            creationInfo.customerTag,
            LocalTag.ProjectTagCategory.CUSTOMER_NAME
        )
        project.replaceUniqueTagOfCategory(
            creationInfo.userLoginTag,
            LocalTag.ProjectTagCategory.USER_LOGIN
        )
    }

    /**
     * displayMode, selectedAccessory, context and isInitial are left as they are. clearSource is
     * passed straight to Project.clear.
     */
    fun reset(clearSource: Boolean) {
        operation = ProjectOperation.IDLE
        selectedConfigurationIds.clear()
        configurationsToRemove.clear()
        pendingConfigurations.clear()
        project.clear(clearSource)
        upToDate = true
    }

    /**
     * Unless running as screenshot generator, the version must allow it. Then the project needs at
     * least one configuration and at most one selected id. It must also not be a lone
     * configuration that is the single configuration and a room. Example: a project holding only a
     * displayable room gives false.
     */
    fun canDisplayPoii(): Boolean {
        val versionLoader = DataLayerRegistry.versionData
        if (!ModelConfiguration.isScreenshotGenerator && !versionLoader.getVersion().displayPoii) {
            return false
        }
        val singleConfiguration = getSingleConfiguration()
        val configurationCount = project.allConfigurations().size
        return ((configurationCount != 1
                || singleConfiguration == null
                || !singleConfiguration.isRoom)
                && configurationCount > 0
                && getSelectedConfigurationIds().size <= 1)
    }

    /**
     * Multimeuble must be enabled. Then one of these suffices: the version allows it without a
     * room, the 3D mode displays a capture, a room configuration exists, or there are at least two
     * basic configurations.
     */
    val isMultiSelectionAvailable: Boolean
        get() {
            val mode3d = AppController.getInstance().data().mode3d
            return (DataLayerRegistry.versionData.isMultimeubleEnabled()
                    && (DataLayerRegistry.versionData
                .getVersion().enableMultimeubleWithoutRoom || mode3d.displayCapture() || project.roomConfiguration(
                true
            ) != null || project.basicConfigurations().size > 1))
        }

    /**
     * HIDDEN is checked first, so with one basic configuration or fewer the presenter state is
     * never read.
     */
    fun getMultiSelectionState(): MultiSelectionState {
        return when {
            !ModelConfiguration.isMultiSelectionEnabled
                    || !isMultiSelectionAvailable
                    || project.basicConfigurations().size <= 1 -> MultiSelectionState.HIDDEN
            AppController.getInstance().configurator().presenter.isEnabled() -> MultiSelectionState.ENABLED
            else -> MultiSelectionState.DISABLED
        }
    }

    /**
     * An empty project uses the primary catalog, and the !! throws if none is found. Otherwise it
     * uses the catalog of the first configuration the iterator returns.
     */
    fun getCatalog(): Catalog {
        val configurations = project.allConfigurations()
        return when {
            configurations.isEmpty() -> DataLayerRegistry.catalogData.findPrimaryCatalog(false)!!
            else -> {
                configurations.iterator().next().requireCatalog()
            }
        }
    }

    fun copy(): ProjectEditState {
        val res = ProjectEditState()
        copyInto(res)
        return res
    }

    /**
     * Selected accessory is shared by reference. Pending configurations are cleared rather than
     * copied, and context and isInitial are not copied.
     */
    fun copyInto(destination: ProjectEditState) {
        this.project.copyIn(destination.project)
        destination.selectedConfigurationIds.clear()
        destination.selectedConfigurationIds.addAll(selectedConfigurationIds)
        destination.upToDate = upToDate
        destination.operation = operation
        destination.displayMode = displayMode
        destination.selectedAccessory = selectedAccessory
        destination.configurationsToRemove.clear()
        destination.configurationsToRemove.addAll(configurationsToRemove)
        destination.pendingConfigurations.clear()
    }

    /**
     * Keeps the order of selectedConfigurationIds and skips ids that findConfiguration cannot
     * resolve, so the result may be shorter.
     */
    fun getSelectedConfigurations(): List<Configuration> =
        ArrayList<Configuration>().apply {
            selectedConfigurationIds.forEach {
                findConfiguration(it)?.let { configuration -> add(configuration) }
            }
        }

    /**
     * Takes the configurations of [source] with the given instance ids into this project; an id
     * that [source] no longer holds is removed.
     */
    fun replaceState(source: ProjectEditState, instanceIds: List<Long>) {
        // Each id is handled on its own, so a configuration missing from source is removed here
        // even if others are replaced.
        for (instanceId in instanceIds) {
            val configuration = source.findConfiguration(instanceId)
            if (configuration != null) {
                project.replaceConfiguration(instanceId, configuration)
            } else {
                project.removeConfiguration(instanceId)
            }
        }
    }

    /**
     * In copyInto, copyIn writes its receiver into its argument; by that same call shape this
     * writes newProject into this state's project.
     */
    fun copyProjectTo(newProject: Project) {
        newProject.copyIn(project)
    }

    fun findConfiguration(id: Long): Configuration? = project.getConfiguration(id, true)

    /**
     * @return A defensive copy of selected IDs.
     */
    fun getSelectedConfigurationIds(): List<Long> = selectedConfigurationIds.toList()

    /**
     * One selected configuration wins. With none selected, a project of exactly one configuration
     * returns it only if it can be displayed. Otherwise a visible 3D room's configuration is
     * returned. Two or more selections give null.
     */
    fun getSingleConfiguration(): Configuration? =
        when (getSelectedConfigurations().size) {
            1 -> getSelectedConfigurations()[0]
            0 -> when {
                // When the lone configuration cannot be displayed, takeIf yields null and the room
                // branch is not tried.
                project.allConfigurations().size == 1 -> project.allConfigurations().iterator().next()
                    .takeIf { it.canBeDisplayed() }
                project.environment().type() == EnvironmentType.ROOM_3D && project.environment()
                    .room().isVisible -> project.environment().room().configuration()
                else -> null
            }
            else -> null
        }

    /**
     * A saved project counts as content even with no basic configurations.
     */
    fun hasProjectContent(): Boolean = isProjectSaved() || project.basicConfigurations().isNotEmpty()

    fun isProjectSaved(): Boolean = project.isSavedForUser

    /**
     * Called on the current state to prepare target. The target's project is cleared before the
     * ids are checked, so an unknown id throws after the target is already emptied and partly
     * filled.
     */
    fun prepareRemoval(target: ProjectEditState, configIds: List<Long>) {
        if (configIds.isEmpty()) throw IllegalArgumentException("You must at least specify one configuration id to remove !")
        target.project.clear(true)
        target.upToDate = false
        for (configId in configIds) {
            this.findConfiguration(configId)
                ?.let { target.configurationsToRemove.add(it) }
                ?: throw IllegalStateException("The configuration to remove is not in the current project")
        }
        target.operation = ProjectOperation.REMOVE_CONFIGURATIONS
    }

    /**
     * Exactly one basic configuration, and it must have a furniture with a URL.
     */
    val hasSingleUrlFurniture: Boolean
        get() =
            project.basicConfigurations().size == 1 &&
                    project.basicConfigurations().first()
                        .let { it.hasFurniture() && it.furniture().hasUrl() }

    /**
     * Clean operations copy this whole state into target. Other furniture operations add
     * configurations only when the projects differ, and remove queued configurations when
     * negative. Operations that change no furniture only merge the environment between different
     * projects.
     */
    fun applyTo(target: ProjectEditState, isSameProject: Boolean) {
        // Done before copyInto so that neither the pending list nor the display mode reaches the
        // target.
        pendingConfigurations.clear()
        displayMode = null

        // Example: CLEAN_LOAD_CONFIG on the same project becomes REMOVE_CONFIGURATIONS. That
        // operation is negative, not additive, so only configurationsToRemove leave the target.
        // The new value stays in this state's operation.
        if (operation.isClean && isSameProject) {
            operation = ProjectOperation.REMOVE_CONFIGURATIONS
        }

        if (operation.isClean) {
            copyInto(target)
        } else {
            if (operation.changesFurnitures) {
                if (operation.isAdditive && !isSameProject) {
                    // Copy all basic configuration (removing rooms).
                    target.project.addConfigurations(project.basicConfigurations())

                    // Copy the room configuration (if any).
                    val roomConfiguration =
                        project.roomConfiguration(true)
                    if (roomConfiguration != null) {
                        target.project.addConfiguration(roomConfiguration)
                        // Keeps the room hidden in the target when it was hidden here.
                        if (project.hasHiddenRoomConfiguration()) {
                            target.project.hideRoomConfiguration()
                        }
                    }
                }
                // Replace operations are both additive and negative, so on the same project only
                // this removal step runs.
                if (operation.isNegative) {
                    // Remove all selected configurations.
                    for (toDelete in configurationsToRemove) {
                        target.project.removeConfiguration(toDelete.instanceId())
                    }
                }
            } else {
                // Create/Replace scenes.
                if (!isSameProject) {
                    target.project.environment().setType(
                        project.environment().type()
                    )
                    when (project.environment().type()) {
                        EnvironmentType.USER_CAPTURE -> target.project.environment()
                            .userCaptures().merge(
                                project.environment().userCaptures().all()
                            )
                        EnvironmentType.WHITEPAGE_CAPTURE -> target.project.environment()
                            .whitePageCaptures().merge(
                                project.environment().whitePageCaptures().capture()
                            )
                        // Unlike the capture cases, the draft is copied from this project into the
                        // target's draft instead of being merged.
                        EnvironmentType.WHITEPAGE_DRAFT -> project.environment()
                            .whitePageDraft().copyIn(
                                target.project.environment().whitePageDraft()
                            )
                        EnvironmentType.ROOM_3D -> Unit
                        else -> Unit
                    }
                }
            }

            // Always null here, since displayMode was cleared at the start of applyTo.
            target.displayMode = displayMode
            target.upToDate = upToDate
        }
    }

    /**
     * Each flag is read by applyTo or callers: changesFurnitures selects the configuration path,
     * isClean a full copy, isAdditive adding, and isNegative removal.
     */
    enum class ProjectOperation constructor(
        val debugInfo: String, val changesFurnitures: Boolean,
        /**
         * Should we reset all the current configurations and not add the project results to them.
         */
        val isClean: Boolean,
        /** Should we add the result of the actual project / selection to the edited one.  */
        val isAdditive: Boolean,
        val isNegative: Boolean,
        val isReplacement: Boolean,
        /** Does the edit requires a positioning of furnitures.  */
        val automaticPositioning: Boolean
    ) {
        IDLE(
            "Idle",
            false,
            false,
            false,
            false,
            false,
            false,
        ),
        ADD_CONFIGURATIONS("Add configuration", true, false, true, false, false, true),
        /**
         * The three clean loads carry identical flags and differ only in debugInfo.
         */
        CLEAN_LOAD_CONFIG(
            "Clean load configuration",
            true,
            true,
            true,
            false,
            false,
            true,
        ),
        CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS(
            "Clean load project (no transformations)",
            true,
            true,
            true,
            false,
            false,
            true,
        ),
        CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS(
            "Clean load project (with transformations)",
            true,
            true,
            true,
            false,
            false,
            true,
        ),
        /**
         * Removes queued configurations without adding anything and without automatic positioning.
         */
        REMOVE_CONFIGURATIONS("Remove configuration", true, false, false, true, false, false),
        REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS(
            "Replace configurations (no transformations)",
            true,
            false,
            true,
            true,
            true,
            true,
        ),
        /**
         * Same flags as the no-transformation replacement except that automatic positioning is
         * off.
         */
        REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS(
            "Replace configurations (with transformations)",
            true,
            false,
            true,
            true,
            true,
            false,
        ),
        /**
         * No flag is set, so applyTo treats it like IDLE and only merges environments between
         * different projects.
         */
        UPDATE_CAPTURE("Update capture", false, false, false, false, false, false);

        /**
         * Function forms of the properties, returning the same values.
         */
        fun automaticPositioning(): Boolean = automaticPositioning

        fun changesFurnitures(): Boolean = changesFurnitures
    }

    /**
     * HIDDEN means the control is not offered; ENABLED and DISABLED follow the configurator
     * presenter.
     */
    enum class MultiSelectionState { DISABLED, ENABLED, HIDDEN }

    /**
     * The type of context; every kind defaults to excluded.
     */
    class ChangeOptions(
        val includeAccessories: Boolean = false,
        val includeShades: Boolean = false,
        val includeFurnitures: Boolean = false,
        val includeWalls: Boolean = false
    )
}
