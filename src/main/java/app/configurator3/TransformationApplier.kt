/*
 * Applies a camera placement. A negative target id moves configurations; any other id moves that
 * accessory within each target configuration. Valid moves are reported to the project listener in
 * one call, and moves that return null are stored on the project controller instead.
 */
package app.configurator3

import app.configurator.TransformConverter.convertTransformations
import app.scene.CameraController.Placement
import app.util.Pair2

class TransformationApplier(private val controller: ConfiguratorController) :
    (Placement) -> Unit {
    override fun invoke(transform: Placement) {
        when {
            // For example, targetId -1 takes the configuration path and targetId 0 takes the
            // accessory path.
            transform.targetId < 0L -> applyConfigurationsTransformations(transform)
            else -> applyAccessoriesTransformations(transform)
        }
    }

    /**
     * Move accessories, emit change.
     */
    private fun applyAccessoriesTransformations(transform: Placement) {
        val projectController = controller.projectController
        val targetAccessory = transform.targetId
        val converted = convertTransformations(transform.entries)
        val updated = converted.mapNotNull { (targetConfiguration, configurationTransform) ->
            val mutation = projectController.projectState.project
                .moveAccessory(targetAccessory, targetConfiguration, configurationTransform)
            when (mutation) {
                // A null move stores the transform in configurationsByInstance, keyed by accessory
                // id and configuration id, and adds nothing to the report.
                null -> {
                    projectController.configurationsByInstance[Pair2(
                        targetAccessory,
                        targetConfiguration
                    )] =
                        configurationTransform
                    null
                }
                else -> {
                    val nice = mutation.second.second
                    // A move counts only if the nested flag is true and the moved object's id is
                    // at least 0, so id -1 is dropped.
                    val validTransformation = nice && mutation.first.id > -1L
                    if (validTransformation) mutation.first else null
                }
            }
        }
        if (updated.isNotEmpty()) {
            // Reached only when at least one move counted; configurationUpdated is always true on
            // this path.
            projectController.listener.onProjectContentChanged(
                projectController.projectState.project, false, emptyList(), updated,
                emptyList(), configurationUpdated = true
            )
        }
    }

    /**
     * Move configurations, emit changes.
     */
    private fun applyConfigurationsTransformations(transform: Placement) {
        val projectController = controller.projectController
        val converted = convertTransformations(transform.entries)
        // Read once before the loop. While an operation is in progress, nothing moves and every
        // transform goes to movedConfigurations.
        val hasOperationInProgress = controller.model.state.isOperationInProgress
        val updated = converted.mapNotNull { (kItem, vItem) ->
            val mutation = when (hasOperationInProgress) {
                true -> null
                else -> projectController.projectState.project.moveConfiguration(kItem, vItem)
            }
            when (mutation) {
                null -> {
                    // A later entry for the same configuration overwrites an earlier one.
                    projectController.movedConfigurations[kItem] = vItem
                    null
                }
                else -> {
                    val nice = mutation.second
                    val validTransformation = nice && mutation.first.id > -1L
                    if (validTransformation) mutation.first else null
                }
            }
        }
        if (updated.isNotEmpty()) {
            // True when the number of transforms differs from the number of basic configurations.
            // For example, 2 transforms for 3 configurations gives true, and 3 for 3 gives false.
            val needsCompletePass = converted.size != projectController.projectState.project
                .basicConfigurations()
                .size
            projectController.listener.onProjectContentChanged(
                projectController.projectState.project,
                false,
                emptyList(),
                updated,
                emptyList(),
                configurationUpdated = needsCompletePass
            )
        }
    }
}
