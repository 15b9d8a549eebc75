/*
 * Builds three full-width panels stacked with 1-unit gaps and two rails, one per gap. Each panel
 * is (height - 2) / 3 tall, so the three panels and two gaps fill the height. The panels use
 * parts.get(0) through parts.get(2) and the rails use builder.railsName.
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
import geometry.Bounds;

public final class ThreeBarLayout extends StructureBuilder {

  @Override
  public InnerArray<BasicObj> createChildren(
      Furniture2 parent,
      DoorStructure structure,
      DoorStructure.Builder builder
  ) {
    // region Height calculations
    final float velvet = Bounds.sizeOf(structure.maleAnchor).y;
    final float xPos = (velvet / 2f) + structure.offset.y; // Panel take in count anchor rail
    final float panelWidth = structure.width;
    final float height = structure.size.y;

    final float offset = 2 * xPos;

    final InnerArray<Vector32> anchors = structure.traverseAnchors.firstEntry().getValue();

    // endregion
    // region Panel definitions

    final InnerArray<BasicObj> children = new InnerArray<>();
    PanelObj panelBottomUnit = new PanelObj(
        parent,
        panelWidth,
        10, // la profondeur
        ((height - 2) / 3),
        builder.parts.get(0)
    );
    PanelObj panelUp = new PanelObj(
        parent,
        panelWidth,
        10, // la profondeur
        ((height - 2) / 3),
        builder.parts.get(1)
    );
    PanelObj panelMiddle = new PanelObj(
        parent,
        panelWidth,
        10, // la profondeur
        ((height - 2) / 3),
        builder.parts.get(2)
    );
    // The outer panels sit one panel height plus 1 from 0. panelUp gets no setPosition call and
    // keeps whatever position PanelObj gives it. Example: height 302 gives 100-tall panels at -101
    // and 101.
    panelMiddle.setPosition(0f, -(((height - 2) / 3)
            + 1),// -++1 va ecarter les panels
        0, true);
    panelBottomUnit.setPosition(0f, (((height - 2) / 3)
        + 1),// -++1 va ecarter les panels
        0, true);

    children.add(panelBottomUnit);
    children.add(panelUp);
    children.add(panelMiddle);

    //endregion
    // region Panel rotation
    panelBottomUnit.setRotation(Vector32.UNIT_X, -90, true);
    panelUp.setRotation(Vector32.UNIT_X, -90, true);
    panelMiddle.setRotation(Vector32.UNIT_X, -90, true);

    // endregion
    // region Rails definition
    final RailsObj rail = new RailsObj(parent, panelWidth - offset, 0, anchors, null,
        builder.railsName, null);
    final RailsObj rail2 = new RailsObj(parent, panelWidth - offset, 0, anchors, null,
        builder.railsName, null);
    // Rails go halfway to the outer panel centres, ±50.5 for height 302. With panelUp centred at
    // 0, that is the middle of each 1-unit gap, from 50 to 51.
    rail2.setPosition(0, -((((height - 2) / 3) + 1) / 2),
        0, true);
    rail.setPosition(0, ((((height - 2) / 3) + 1) / 2),
        0, true);
    rail2.setRotation(new Vector32(Vector32.UNIT_Y), -90, true);
    rail.setRotation(new Vector32(Vector32.UNIT_Y), -90, true);

    // endregion
    children.add(rail);
    children.add(rail2);

    return children;
  }
}
