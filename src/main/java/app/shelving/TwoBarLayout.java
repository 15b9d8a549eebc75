/*
 * Builds two full-width panels, one fixed at 987.5 tall and one filling the rest of the height,
 * with one horizontal rail near the boundary between them. The panel named panelUp takes
 * downAreaSize and parts.get(0); panelDown takes upAreaSize and parts.get(1).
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

public final class TwoBarLayout extends StructureBuilder {

  @Override
  public InnerArray<BasicObj> createChildren(
      Furniture2 parent,
      DoorStructure structure,
      DoorStructure.Builder builder
  ) {
    // region Height calculations
    final float velvet = Bounds.sizeOf(structure.maleAnchor).y;
    final float xPos = (velvet / 2) + structure.offset.y;
    final float panelWidth = structure.width;
    final float height = structure.size.y;

    final float offset = 2 * xPos;
    final float w = panelWidth - offset;
    final float upAreaSize = 987.5f;
    // Reduces to height - 988, so heights below 988 give a negative size.
    final float downAreaSize = height - 0.5f - upAreaSize;

    final InnerArray<Vector32> anchors = structure.traverseAnchors.firstEntry().getValue();

    // endregion
    // region Panel definitions

    final InnerArray<BasicObj> result = new InnerArray<>();
    PanelObj panelUp =
        new PanelObj(
            parent,
            panelWidth,
            10,
            downAreaSize,
            builder.parts.get(0));
    PanelObj panelDown =
        new PanelObj(
            parent,
            panelWidth,
            10,
            upAreaSize,
            builder.parts.get(1));

    // This is always 494, since height - downAreaSize is 988. Example: height 1500 puts this
    // 512-tall panel over 238 to 750, and the other panel is centred at -256.75 over -750.5 to
    // 236.75.
    panelUp.setPosition(0, (height - downAreaSize) / 2, 0, true);
    panelDown.setPosition(0, (upAreaSize - height - 1) / 2, 0, true);

    result.add(panelUp);
    result.add(panelDown);

    // endregion
    // region Panel rotation
    panelUp.setRotation(Vector32.UNIT_X, -90, true);
    panelDown.setRotation(Vector32.UNIT_X, -90, true);

    // endregion
    // region Rails definition
    RailsObj bottomRails = new RailsObj(parent, w, 0, anchors, null, builder.railsName, null);
    // Equals upAreaSize - height/2, which is 237.5 for height 1500, inside the gap from 236.75 to
    // 238.
    bottomRails.setPosition(0, -(height / 2 - upAreaSize), 0, true);
    bottomRails.setRotation(new Vector32(Vector32.UNIT_Y), -90, true);
    result.add(bottomRails);

    // endregion

    return result;
  }
}
