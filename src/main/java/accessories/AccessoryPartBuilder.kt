package accessories

import app.configuration.ModelBuilder2
import app.scene5.ModelBatch2
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D

/**
 * Builds an accessory's 3D model from its model documents.
 */
class AccessoryPartBuilder : ModelBuilder2.PartBuilder<ModelBatch2<out Model3D>> {
    override fun createPart(instance: BasePart<*, *>, name: String): ModelBatch2<out Model3D> =
        ModelBuilder2.buildModel(instance.models(), ConfigurationPartType.accessory, name)

    /** The part's model does not depend on the configuration. */
    override fun configure(model: ModelBatch2<out Model3D>, configuration: Configuration): ModelBatch2<out Model3D> = model
}
