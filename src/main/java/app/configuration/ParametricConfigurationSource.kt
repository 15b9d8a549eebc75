/*
 * Builds and sizes parametric furniture models. create delegates to
 * ModelBuilder2.buildParametricModel. configure copies the configuration's parametric dimensions
 * onto the wrapped model, sets its anchoring and offset, and returns the same batch it received,
 * now changed.
 */
package app.configuration

import app.configurator2.AppController
import app.math.vector.Vector32
import app.scene5.ModelBatch2
import util.AppUtils
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Structure
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import com.talrerel.quadenix.visualization.gdxengine.interfaces.SizedModel3D

internal class ParametricConfigurationSource : ModelBuilder2.StructureBuilder<ModelBatch2<out SizedModel3D>> {
    override fun configure(
        model: ModelBatch2<out SizedModel3D>,
        config: Configuration
    ): ModelBatch2<out SizedModel3D> {
        val parametricPart: SizedModel3D = model.model
        parametricPart.depth = config.parametricInformation().depth
        parametricPart.itemCount = config.parametricInformation().doorPanelCount
        parametricPart.selectedIndex = config.parametricInformation().fixedIndividualDoorWidth
        parametricPart.height = config.parametricInformation().height
        parametricPart.width = config.parametricInformation().width

        // A model with depth is placed against the north wall
        val northWall: Boolean = config.parametricInformation().depth > 0
        val markerCenter: Model3D.MarkerCenter =
            if (northWall) Model3D.MarkerCenter.NORTH else Model3D.MarkerCenter.CENTER
        val axisPositionX: Model3D.AxisPosition = Model3D.AxisPosition.CENTER
        val axisPositionY: Model3D.AxisPosition = Model3D.AxisPosition.FRONT
        val axisPositionZ: Model3D.AxisPosition =
            if (northWall) Model3D.AxisPosition.FRONT else Model3D.AxisPosition.BACK
        // The offset is fetched from settings only while the shared AppUtils.point3 is null and is
        // then cached there. Every parametric model configured afterwards gets that same vector
        // instance as its offset.
        if (AppUtils.point3 == null) {
            AppUtils.point3 = AppController.settings.getShadeSelector()
        }
        val offset: Vector32 = AppUtils.point3!!

        parametricPart.markerCenter = markerCenter
        parametricPart.axisPositionX = axisPositionX
        parametricPart.axisPositionY = axisPositionY
        parametricPart.axisPositionZ = axisPositionZ
        parametricPart.offset = offset
        return model
    }

    override fun create(
        structure: Structure,
        name: String
    ): ModelBatch2<out SizedModel3D> {
        return ModelBuilder2.buildParametricModel(
            structure.models(),
            ConfigurationPartType.furniture,
            name
        )
    }
}
