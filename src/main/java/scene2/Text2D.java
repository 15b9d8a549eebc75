/*
 * Wraps a text label as a non-physical, non-selectable scene object. The constructor creates a
 * TextNode inside a new LayoutGroup at (0,0) with empty text and registers that group as the
 * object's UI component. setText and setColor act on the label directly, and getBounds returns a
 * rectangle centred on the PostProcessEffect component's position.
 */
package scene2;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.geometry.Rect2;
import graphics.Color2;
import ecs.EngineRegistry;
import render.effect.Effect;
import render.effect.PostProcessEffect;
import font.Font;
import app.scene.node.TextNode;
import layout.LayoutGroup;
import physics.PhysicMode;
import app.scene2d.Ui2D;
import app.math.vector.Vector22;

public class Text2D extends SimpleObj {

    public final TextNode label;

    public Text2D(final BasicObj parent, final Font font) {
        super(parent);
        setSelectable(false);
        setName("Text2D");
        setPhysicMode(PhysicMode.NO_PHYSIC);
        setPhysicalSupport(false);
        final LayoutGroup params = new LayoutGroup(null);
        label = new TextNode(params, font);
        label.setPosition(0, 0);
        label.setText("");
        EngineRegistry.buildEntity(this, new Ui2D.UiParams(params));
    }

    public final void setText(final String text) {
        label.setText(text);
    }

    public final void setColor(final Color2 color) {
        // The colour is set on the label's font rather than on the node.
        label.font.setColor(color);
    }

    /**
     * Treats position as the centre: position (10,20) with dims (4,2) gives a rectangle starting
     * at (8,19), 4 wide and 2 high.
     */
    public final Rect2 getBounds() {
        final Effect effect = (Effect) getComponent(PostProcessEffect.typeId);
        final Vector22 position = effect.position;
        final Vector22 dims = effect.getPosition();
        return new Rect2(position.x - dims.x / 2, position.y - dims.y / 2, dims.x,
                dims.y);
    }
}
