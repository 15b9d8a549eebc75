/*
 * Final subclass of SimpleObj that only passes a BasicObj to the parent constructor and adds no
 * behavior.
 */
package app.visualization.objects;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

public final class VisualObj extends SimpleObj {
    public VisualObj(BasicObj basicObj) {
        super(basicObj);
    }
}
