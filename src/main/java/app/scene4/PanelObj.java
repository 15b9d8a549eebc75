/*
 * Builds a box-shaped object named panel from width, height, surface and a color string,
 * registering the box mesh before backing up materials. The three inherited attribute methods are
 * overridden with empty bodies, so calls to them on a panel change nothing.
 */
package app.scene4;

import app.scene2.BoxFactory;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import ecs.EngineRegistry;
import material.MaterialUsage;

public final class PanelObj extends ShadableObj {

    public PanelObj(BasicObj basic, float width, float height, float surface, String color) {
        super(basic);
        setName("panel");

        EngineRegistry.buildEntity(this, new BoxFactory(width, height, surface, color));

        backupMaterials();
    }

    @Override
    public <Data> void createAttribute(String id, MaterialUsage type, Data context) {

    }

    @Override
    public <Data> void createAttribute(MaterialUsage type, Data context) {

    }

    @Override
    public <Data> void updateAttribute(String id, MaterialUsage type, Data context) {

    }
}
