/*
 * Wraps a model as a simple object whose color starts from the palette fill color, obtained
 * through copy() with alpha set to 0.7, and which can hold an outline node.
 */
package app.scene4;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;
import graphics.Color2;
import graphics.Palette;
import scene.node.Node2;

public final class ColoredObj extends SimpleObj {

    public ColoredObj(BasicObj model) {
        super(model);
        color = Palette.FILL_COLOR.copy();

        color.a = 0.7f;
    }

    public final Color2 color;
    public Node2 outline;
}
