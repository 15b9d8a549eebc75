/*
 * Builds plain furniture models from structures. create passes the structure's models to
 * ModelBuilder2.buildModel with the furniture part type and the given name. configure takes
 * nothing from the configuration and returns the same model unchanged.
 */
package app.configuration

import app.scene5.ModelBatch2
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Structure
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D

internal class FurnitureModelSource : ModelBuilder2.StructureBuilder<ModelBatch2<out Model3D>> {
    override fun create(
        structure: Structure,
        name: String
    ): ModelBatch2<out Model3D> {
        return ModelBuilder2.buildModel(
            structure.models(),
            ConfigurationPartType.furniture,
            name
        )
    }

    override fun configure(
        model: ModelBatch2<out Model3D>,
        config: Configuration
    ): ModelBatch2<out Model3D> {
        return model
    }
}
