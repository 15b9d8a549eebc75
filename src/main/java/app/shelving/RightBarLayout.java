/*
 * Mirror of LeftBarLayout: a narrow full-height panel on the positive x side, a wide panel on the
 * negative side, and one vertical rail between them. Here the narrow panel uses parts.get(1) and
 * the wide one parts.get(0), so the same two materials swap sides.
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

public final class RightBarLayout extends StructureBuilder {

  @Override
  public InnerArray<BasicObj> createChildren(
      Furniture2 parent,
      DoorStructure structure,
      DoorStructure.Builder builder
  ) {
    // region Height calculations
    final float panelWidth = structure.width;
    final float height = structure.size.y;

    final InnerArray<Vector32> anchors = structure.traverseAnchors.firstEntry().getValue();
    final InnerArray<BasicObj> result = new InnerArray<>();

    final PanelObj leftCnc = new PanelObj(
        parent,
        (panelWidth - 2) / 4 - 1,
        10,
        height,
        builder.parts.get(1)
    );
    final PanelObj rightCnc = new PanelObj(
        parent,
        (panelWidth - 2) / 4 * 3,
        10,
        height,
        builder.parts.get(0)
    );

    // Example: width 402 gives the 99-wide panel centred at 151.25 and the 300-wide panel centred
    // at -50.25, with the rail at x 100.5.
    leftCnc.setPosition(+(panelWidth / 4) * 1.5f + (1 / 2f),
        0, 0, true);
    rightCnc.setPosition(-(panelWidth / 4) / 2, 0, 0, true);

    result.add(leftCnc);
    result.add(rightCnc);

    // endregion
    // region Panel rotation
    leftCnc.setRotation(Vector32.UNIT_X, -90, true);
    rightCnc.setRotation(Vector32.UNIT_X, -90, true);

    // endregion
    // region Rails definition
    final RailsObj rails =
        new RailsObj(parent, height, 0, anchors, null, builder.railsName, null);
    rails.setPosition(panelWidth / 4, -(height / 2), 0, false);
    rails.setRotation(new Vector32(Vector32.UNIT_Y), -90, true);
    rails.setRotation(new Vector32(Vector32.UNIT_X), -90, true);
    result.add(rails);

    // endregion

    return result;
  }
}
