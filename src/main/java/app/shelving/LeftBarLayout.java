/*
 * Splits the door into a narrow panel on the negative x side and a wide panel beside it, each full
 * height, with one vertical rail between them. The narrow panel is (width - 2) / 4 - 1 wide in
 * parts.get(0); the wide one is three quarters of width - 2 in parts.get(1), so together they span
 * width - 3.
 */
package app.shelving;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import app.cupboard.DoorStructure;
import app.cupboard.StructureBuilder;
import app.math.vector.Vector32;
import app.scene4.Furniture2;
import app.scene4.PanelObj;
import collection.InnerArray;
import cupboard.model.RailsObj;

public final class LeftBarLayout extends StructureBuilder {

  @Override
  public InnerArray<BasicObj> createChildren(
      Furniture2 parent,
      DoorStructure structure,
      DoorStructure.Builder builder
  ) {
    final float panelWidth = structure.width;
    final float height = structure.size.y;
    final InnerArray<Vector32> anchors = structure.traverseAnchors.firstEntry().getValue();
    final InnerArray<BasicObj> result = new InnerArray<>();

    final PanelObj leftCnc = new PanelObj(
        parent,
        (panelWidth - 2) / 4 - 1,
        10,
        height,
        builder.parts.get(0)
    );
    final PanelObj rightCnc = new PanelObj(
        parent,
        (panelWidth - 2) / 4 * 3,
        10,
        height,
        builder.parts.get(1)
    );

    // Example: width 402 gives a 99-wide panel centred at -151.25 and a 300-wide panel centred at
    // 50.25, with the rail at x -100.5.
    leftCnc.setPosition(-(panelWidth / 4) * 1.5f + (-1 / 2f),
        0, 0, true);
    rightCnc.setPosition(+(panelWidth / 4) / 2, 0, 0, true);

    result.add(leftCnc);
    result.add(rightCnc);

    leftCnc.setRotation(Vector32.UNIT_X, -90, true);
    rightCnc.setRotation(Vector32.UNIT_X, -90, true);

    // The rail is as long as the door is tall and is turned about Y, then X, to stand vertically
    // between the panels.
    final RailsObj rails =
        new RailsObj(parent, height, 0, anchors, null, builder.railsName, null);
    rails.setPosition(-panelWidth / 4, -(height / 2), 0, false);
    rails.setRotation(new Vector32(Vector32.UNIT_Y), -90, true);
    rails.setRotation(new Vector32(Vector32.UNIT_X), -90, true);

    result.add(rails);

    return result;
  }
}
