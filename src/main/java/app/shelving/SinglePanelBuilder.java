/*
 * Fills a door with one panel from the first part, as wide and as high as the door and rotated -90
 * degrees about X. There are no rails and no minimum height.
 */
package app.shelving;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Pickable;

import app.cupboard.DoorStructure;
import app.cupboard.StructureBuilder;
import app.math.vector.Vector32;
import app.scene4.Furniture2;
import app.scene4.PanelObj;
import collection.InnerArray;

public final class SinglePanelBuilder extends StructureBuilder
{
  @Override
  public final InnerArray<BasicObj> createChildren(final Furniture2 root, final DoorStructure door, final DoorStructure.Builder source)
  {
    // offset holds the door's width and width holds its height. They become the panel's width and
    // height.
    final float offset = door.width;
    final float width = door.size.y;
    final InnerArray<BasicObj> modes = new InnerArray<BasicObj>();
    final BasicObj visual = new PanelObj(root, offset, 10.0f, width, source.parts.get(0));
    visual.setRotation(Vector32.UNIT_X, -90.0f, true);
    modes.add(visual);
    return modes;
  }
}
