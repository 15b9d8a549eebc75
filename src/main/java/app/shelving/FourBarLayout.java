/*
 * Builds four full-width panels stacked with a 1-unit gap between neighbours, plus three rails for
 * those gaps. Each panel is (height - 3) / 4 tall, so four panels and three gaps add up to the
 * height. The panels use parts.get(0) through parts.get(3) in order, so builder.parts needs four
 * entries; the rails use builder.railsName.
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

public final class FourBarLayout extends StructureBuilder {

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

    // Twice the inset, taken off each rail's length.
    final float offset = 2 * xPos;

    final InnerArray<Vector32> anchors = structure.traverseAnchors.firstEntry().getValue();

    // endregion
    // region Panel definitions

    final InnerArray<BasicObj> result = new InnerArray<>();
    PanelObj panelBottomUnit = new PanelObj(
        parent,
        panelWidth,
        10, // la profondeur
        ((height - 3) / 4),
        builder.parts.get(0)
    );
    PanelObj panelMedium = new PanelObj(
        parent,
        panelWidth,
        10, // la profondeur
        ((height - 3) / 4),
        builder.parts.get(1)
    );
    PanelObj panelMediumHigh = new PanelObj(
        parent,
        panelWidth,
        10, // la profondeur
        ((height - 3) / 4),
        builder.parts.get(2)
    );
    PanelObj panelHigh = new PanelObj(
        parent,
        panelWidth,
        10, // la profondeur
        ((height - 3) / 4),
        builder.parts.get(3)
    );
    // Panel centres are one panel height plus 1 apart. Example: height 403 gives 100-tall panels
    // centred at -151.5, -50.5, 50.5 and 151.5, spanning -201.5 to 201.5, with gaps centred on
    // -101, 0 and 101.
    panelHigh.setPosition(0f, -(1.5f * ((height - 3) / 4)
            + 1.5f),// -++1 push the panels
        0, true);
    panelMediumHigh.setPosition(0f, -(0.5f * ((height - 3) / 4)
            + 0.5f),// -++1 push the panels
        0, true);
    panelMedium.setPosition(0f, (0.5f * ((height - 3) / 4)
        + 0.5f),// -++1 push the panels
        0, true);
    panelBottomUnit.setPosition(0f, (1.5f * ((height - 3) / 4)
        + 1.5f),// -++1 push the panels
        0, true);

    result.add(panelBottomUnit);
    result.add(panelMedium);
    result.add(panelMediumHigh);
    result.add(panelHigh);

    //endregion
    // region Panel rotation
    panelBottomUnit.setRotation(Vector32.UNIT_X, -90, true);
    panelMedium.setRotation(Vector32.UNIT_X, -90, true);
    panelMediumHigh.setRotation(Vector32.UNIT_X, -90, true);
    panelHigh.setRotation(Vector32.UNIT_X, -90, true);

    // endregion
    // region Rails definition
    final RailsObj rail = new RailsObj(parent, panelWidth - offset, 0, anchors, null,
        builder.railsName, null);
    final RailsObj rail2 = new RailsObj(parent, panelWidth - offset, 0, anchors, null,
        builder.railsName, null);
    final RailsObj rail3 = new RailsObj(parent, panelWidth - offset, 0, anchors, null,
        builder.railsName, null);
    rail3.setPosition(0, (-((height - 3) / 4) - 1), 0,
        true);
    rail.setPosition(0, (((height - 3) / 4) + 1), 0,
        true);
    rail3.setRotation(new Vector32(Vector32.UNIT_Y), -90, true);
    rail2.setRotation(new Vector32(Vector32.UNIT_Y), -90, true);
    rail.setRotation(new Vector32(Vector32.UNIT_Y), -90, true);

    // endregion
    result.add(rail);
    result.add(rail2);
    result.add(rail3);

    return result;
  }
}
