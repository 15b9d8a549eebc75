/*
 * Fills a door with three stacked panels and two rails, all rotated flat. The top and bottom
 * panels use the first part, each a quarter of the height less the gaps. The middle panel uses the
 * second part and is twice as high. Any door height gets children, with no minimum check.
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
import cupboard.model.RailsObj;
import geometry.Bounds;

public final class TripleShelfBuilder extends StructureBuilder
{
  @Override
  public final InnerArray<BasicObj> createChildren(final Furniture2 root, final DoorStructure door, final DoorStructure.Builder source)
  {
    // offset is half the male anchor's height plus the door's y offset. The rails lose this amount
    // at each end.
    final float offset = Bounds.sizeOf(door.maleAnchor).y * 0.5f + door.offset.y;
    final float width = door.width;
    final float totalHeight = door.size.y;
    final float rod = offset * 2.0f;
    final InnerArray<Vector32> anchors = door.traverseAnchors.firstEntry().getValue();
    final InnerArray<BasicObj> modes = new InnerArray<BasicObj>();
    // The 2 units removed are two 1-unit gaps. For height 2002 this gives 500, and the middle
    // panel is 1000.
    final float shelfHeight = (totalHeight - 2.0f) / 4.0f;
    final BasicObj topPanel = new PanelObj(root, width, 10.0f, shelfHeight, source.parts.get(0));
    final BasicObj glassPanel = new PanelObj(root, width, 10.0f, 2.0f * shelfHeight, source.parts.get(1));
    final BasicObj bottomPanel = new PanelObj(root, width, 10.0f, shelfHeight, source.parts.get(0));
    // For height 2002, the outer panels center at ±751 and span 501 to 1001, so they meet the door
    // edges at ±1001. The middle panel, left at the origin, spans ±500.
    bottomPanel.setPosition(0.0f, -1.5f * shelfHeight - 1.0f, 0.0f, true);
    topPanel.setPosition(0.0f, 1.5f * shelfHeight + 1.0f, 0.0f, true);
    modes.add(topPanel);
    modes.add(glassPanel);
    modes.add(bottomPanel);
    final Vector32 unitX = Vector32.UNIT_X;
    topPanel.setRotation(unitX, -90.0f, true);
    glassPanel.setRotation(unitX, -90.0f, true);
    bottomPanel.setRotation(unitX, -90.0f, true);
    final BasicObj top = new RailsObj(root, width - rod, 0.0f, anchors, null, source.railsName, null);
    final BasicObj bot = new RailsObj(root, width - rod, 0.0f, anchors, null, source.railsName, null);
    // Rails sit just outside the middle panel
    final float height = 2.0f * shelfHeight + 1.0f;
    // For height 2002 the rails sit at ±500.5, the midpoints of the two 1-unit gaps.
    bot.setPosition(0.0f, -height / 2.0f, 0.0f, true);
    top.setPosition(0.0f, height / 2.0f, 0.0f, true);
    final Vector32 unitY = Vector32.UNIT_Y;
    bot.setRotation(new Vector32(unitY), -90.0f, true);
    top.setRotation(new Vector32(unitY), -90.0f, true);
    modes.add(top);
    modes.add(bot);
    return modes;
  }
}
