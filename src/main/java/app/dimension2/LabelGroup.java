/*
 * Base for groups of three text labels shown for a dimension display: subclasses set the texts,
 * lay the labels out from a DimensionDisplay and a Spatial, and take part in tweening. The nested
 * LabelObj registers each label with the selection engine and activates its stencil and
 * post-process components.
 */
package app.dimension2;

import app.component.TweenSystem;
import app.dimension.DimensionDisplay;
import font.Font;
import app.geometry.ConvexHull;
import app.geometry.OrientedBox;
import app.render3d.EnvironmentProgram;
import app.render4.Spatial;
import app.scene4.ObjectRule;
import app.visualization.scene.SelectionRenderer;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;
import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import render.effect.PostProcessEffect;
import scene2.Text2D;

public abstract class LabelGroup extends ComposedObj implements TweenSystem.Tweenable {
    public LabelGroup() {
        super(null);

        // This runs before any subclass constructor body, so labels created there are not among
        // the filtered children; each LabelObj registers itself in its own constructor instead.
        for (final Object simpleObj : filter(ObjectRule.SHAPE_FACTORY)) {
            EngineRegistry.buildEntity(
                    (SimpleObj) simpleObj,
                    new Engine.EngineKey(SelectionRenderer.TYPE_ID)
            );
        }
    }

    public abstract void setTexts(String first, String second, String third, String unit);

    public abstract void layout(Spatial spatial, DimensionDisplay display);

    /**
     * A new box and a new hull are built on every call, so callers may change the result without
     * touching the group.
     */
    @Override
    public final OrientedBox getObjectBoundingBox() { return new OrientedBox(); }

    @Override
    public final ConvexHull getWorldHull() {
        return new ConvexHull();
    }

    /**
     * Gives the same answer as isSimple, which is false for null because instanceof is false for
     * null.
     */
    public static boolean isSimpleObject(BasicObj basicObj) {
        return isSimple(basicObj);
    }

    public static boolean isSimple(BasicObj basicObj) {
        return (basicObj instanceof SimpleObj);
    }

    public static final class LabelObj extends Text2D {
        public LabelObj(BasicObj asset, Font material) {
            super(asset, material);
            EngineRegistry.buildEntity(this, new Engine.EngineKey(SelectionRenderer.TYPE_ID));
        }

        /**
         * Showing and hiding are no-ops, so these calls leave the label as it is.
         */
        @Override
        public void show() {}

        @Override
        public void hide() {}

        @Override
        public void addNewComponent(Component2 comp) {
            super.addNewComponent(comp);
            // Only stencil and post-process components are activated on arrival; the post-process
            // one is what the layout code casts to Effect to set the label's position.
            if (comp.getComponentId() == EnvironmentProgram.stencilKey || comp.getComponentId() == PostProcessEffect.typeId) {
                comp.activate();
            }
        }
    }
}
