/*
 * Copies the reference configuration's transformations onto another configuration when both
 * structures agree on transformation flag and support. It then marks the edit state's operation as
 * replacing configurations with transformations.
 */
package app.configurator

import app.caldaro.ProjectEditState
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

internal class TransformationSync constructor(
        private val referenceConfiguration: Configuration,
        private val configurationStore: ProjectEditState
) : (Configuration?) -> Unit {

    override fun invoke(uniqueConfiguration: Configuration?) {
        // The input must be non-null. If either value differs, neither the configuration nor the
        // store's operation is changed.
        if (uniqueConfiguration!!.structure().transformationFlag() == referenceConfiguration.structure().transformationFlag()
                && uniqueConfiguration.structure().support() == referenceConfiguration.structure().support()) {
            uniqueConfiguration.setTransformations(referenceConfiguration.transformations())
            configurationStore.operation =
                    ProjectEditState.ProjectOperation.REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS
        }
    }
}
