/*
 * Fills a door with three stacked panels and two rails, all rotated flat. The bottom panel takes
 * 36% of the door height and the middle panel is fixed at 300 units, using the second part. The
 * top panel takes the rest after 2 units of gaps. The rails are shortened by twice the anchor
 * offset and sit in the gaps around the middle panel. Doors under 468.75 units, where 0.64 ×
 * height falls below 300, get no children.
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

public final class ConditionalShelfBuilder extends StructureBuilder
{
  @Override
  public final InnerArray<BasicObj> createChildren(final Furniture2 root, final DoorStructure door, final DoorStructure.Builder source)
  {
    final InnerArray<BasicObj> modes = new InnerArray<BasicObj>();
    // offset is half the male anchor's height plus the door's y offset. The rails lose this amount
    // at each end.
    final float offset = Bounds.sizeOf(door.maleAnchor).y * 0.5f + door.offset.y;
    final float width = door.width;
    final float totalHeight = door.size.y;
    final float rod = offset * 2.0f;
    final InnerArray<Vector32> anchors = door.traverseAnchors.firstEntry().getValue();
    // For a 2000-high door, topHeight is 720 and shelfHeight is 2000 - 300 - 2 - 720 = 978.
    final float topHeight = totalHeight * 0.36f;
    final float shelfHeight = totalHeight - 300.0f - 2.0f - topHeight;
    // Too short to hold the fixed-height middle panel: no children
    if (totalHeight < topHeight + 300.0f)
      return modes;
    final BasicObj topPanel = new PanelObj(root, width, 10.0f, shelfHeight, source.parts.get(0));
    final BasicObj glassPanel = new PanelObj(root, width, 10.0f, 300.0f, source.parts.get(1));
    final BasicObj bottomPanel = new PanelObj(root, width, 10.0f, topHeight, source.parts.get(0));
    // Positions are relative to the door's center. For height 2000 the bottom panel centers at
    // (720 - 2000) / 2 = -640, so its lower edge meets -1000.
    bottomPanel.setPosition(0.0f, (topHeight - totalHeight) / 2.0f, 0.0f, true);
    // y is the top of the bottom panel: -1000 + 720 = -280 for height 2000.
    final float y = -(totalHeight / 2.0f) + topHeight;
    // The middle panel centers at -280 + 151 = -129, leaving a 1-unit gap below it.
    glassPanel.setPosition(0.0f, y + 300.0f * 0.5f + 1.0f, 0.0f, true);
    // The top panel centers at -280 + 302 + 489 = 511, so its upper edge reaches 1000.
    topPanel.setPosition(0.0f, y + 300.0f + 2.0f + shelfHeight * 0.5f, 0.0f, true);
    modes.add(topPanel);
    modes.add(glassPanel);
    modes.add(bottomPanel);
    final Vector32 unitX = Vector32.UNIT_X;
    final Vector32 unitY = Vector32.UNIT_Y;
    topPanel.setRotation(unitX, -90.0f, true);
    glassPanel.setRotation(unitX, -90.0f, true);
    bottomPanel.setRotation(unitX, -90.0f, true);
    final BasicObj top = new RailsObj(root, width - rod, 0.0f, anchors, null, source.railsName, null);
    final BasicObj bot = new RailsObj(root, width - rod, 0.0f, anchors, null, source.railsName, null);
    // The rails sit at -279.5 and 21.5 for height 2000, the midpoints of the 1-unit gaps on either
    // side of the middle panel.
    bot.setPosition(0.0f, y + 0.5f, 0.0f, true);
    top.setPosition(0.0f, y + 1.0f + 0.5f + 300.0f, 0.0f, true);
    bot.setRotation(new Vector32(unitY), -90.0f, true);
    top.setRotation(new Vector32(unitY), -90.0f, true);
    modes.add(top);
    modes.add(bot);
    return modes;
  }
}
