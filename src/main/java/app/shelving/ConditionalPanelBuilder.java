/*
 * Fills a door with three stacked panels and two rails, all rotated flat. The bottom panel is
 * fixed at 1033 units and the middle panel at 170 units, using the second part. The top panel
 * takes what remains after 2 units of gaps. The rails are shortened by twice the anchor offset and
 * sit in the gaps around the middle panel. Doors shorter than 1203 get no children.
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

public final class ConditionalPanelBuilder extends StructureBuilder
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
    // Too short to hold both fixed-height panels: no children
    if (totalHeight < 1033.0f + 170.0f)
      return modes;
    // For a 2000-high door: 2000 - 170 - 2 - 1033 = 795 for the top panel.
    final float shelfHeight = totalHeight - 170.0f - 2.0f - 1033.0f;
    final BasicObj topPanel = new PanelObj(root, width, 10.0f, shelfHeight, source.parts.get(0));
    final BasicObj glassPanel = new PanelObj(root, width, 10.0f, 170.0f, source.parts.get(1));
    final BasicObj bottomPanel = new PanelObj(root, width, 10.0f, 1033.0f, source.parts.get(0));
    // Positions are relative to the door's center. For height 2000 the bottom panel centers at
    // (1033 - 2000) / 2 = -483.5, so its lower edge meets -1000.
    bottomPanel.setPosition(0.0f, (1033.0f - totalHeight) / 2.0f, 0.0f, true);
    // y is the top of the bottom panel: -1000 + 1033 = 33 for height 2000.
    final float y = -(totalHeight / 2.0f) + 1033.0f;
    // The middle panel centers at 33 + 86 = 119, leaving a 1-unit gap below it, so it spans 34 to
    // 204.
    glassPanel.setPosition(0.0f, y + 85.0f + 1.0f, 0.0f, true);
    // The top panel centers at 33 + 172 + 397.5 = 602.5, so its upper edge reaches the door top at
    // 1000.
    topPanel.setPosition(0.0f, y + 170.0f + 2.0f + shelfHeight * 0.5f, 0.0f, true);
    modes.add(topPanel);
    modes.add(glassPanel);
    modes.add(bottomPanel);
    final Vector32 unitX = Vector32.UNIT_X;
    topPanel.setRotation(unitX, -90.0f, true);
    glassPanel.setRotation(unitX, -90.0f, true);
    bottomPanel.setRotation(unitX, -90.0f, true);
    final BasicObj top = new RailsObj(root, width - rod, 0.0f, anchors, null, source.railsName, null);
    final BasicObj bot = new RailsObj(root, width - rod, 0.0f, anchors, null, source.railsName, null);
    // The rails sit at y + 0.5 and y + 171.5, the midpoints of the 1-unit gaps below and above the
    // middle panel.
    bot.setPosition(0.0f, y + 0.5f, 0.0f, true);
    top.setPosition(0.0f, y + 1.0f + 0.5f + 170.0f, 0.0f, true);
    final Vector32 unitY = Vector32.UNIT_Y;
    bot.setRotation(new Vector32(unitY), -90.0f, true);
    top.setRotation(new Vector32(unitY), -90.0f, true);
    modes.add(top);
    modes.add(bot);
    return modes;
  }
}
