/*
 * Builds a floor panel 986 tall with a row of equal top panels above it, separated by vertical
 * rails, plus one horizontal rail at the top of the floor panel. The number of top panels grows
 * with the width. Rails are turned by passing rotation matrices to the transform component's
 * translate rather than by calling setRotation.
 */
package app.shelving;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import app.cupboard.DoorStructure;
import app.cupboard.StructureBuilder;
import app.math.vector.Vector32;
import app.scene.transform.TransformEngine;
import app.scene.transform.TransformComponent;
import app.scene4.Furniture2;
import app.scene4.PanelObj;
import collection.InnerArray;
import cupboard.model.RailsObj;
import geometry.Bounds;
import math.Matrix42;

public final class RepeatingBarLayout extends StructureBuilder {

  @Override
  public InnerArray<BasicObj> createChildren(
      Furniture2 parent, DoorStructure structure, DoorStructure.Builder builder
  ) {
    final float velvet = Bounds.sizeOf(structure.maleAnchor).y;
    final float xPos = (velvet / 2f) + structure.offset.y;
    final float panelWidth = structure.width;
    final float height = structure.size.y;
    final float w = panelWidth - 2 * xPos;
    final InnerArray<Vector32> anchors = structure.traverseAnchors.values().iterator().next();
    final InnerArray<BasicObj> children = new InnerArray<>();

    // Right top cnc structure
    float topAreaCount = 1 + (float) Math.ceil((panelWidth - 400f) / 300.0);
    // Centred at 493, the top panels span 987 - height/2 up to height/2 - 1, which is 1 above the
    // floor panel's top edge at 986 - height/2.
    float topAreaHeight = height - 988;
    float topAreaWidth = (panelWidth - 2 * xPos) / topAreaCount;
    for (int i = 0; i < topAreaCount; i++) {
      PanelObj rightTopCnc = new PanelObj(
          parent,
          topAreaWidth,
          4,
          topAreaHeight,
          builder.parts.get(1)
      );
      rightTopCnc.setRotation(Vector32.UNIT_X, -90, true);
      // Centre of slice i when the full width is cut into topAreaCount slices. Example: width 900
      // with 3 slices gives -300, 0 and 300.
      rightTopCnc.setPosition((i * 2 + (1 - topAreaCount)) * panelWidth / (topAreaCount * 2),
          493, 0, true);
      children.add(rightTopCnc);
    }

    // Rails separating the top panels
    for (int i = 1; i < topAreaCount; i++) {
      float floorHeight = Bounds.sizeOf(anchors).y;
      final float zPos = 986f - ((height - floorHeight) / 2);
      final RailsObj railsObj =
          new RailsObj(parent, topAreaHeight, 0, anchors, null, builder.railsName, null);
      railsObj
          .setPosition((i * 2 - topAreaCount) * panelWidth / (topAreaCount * 2), zPos, 0, false);
      final TransformComponent component =
          (TransformComponent) railsObj.getComponent(TransformEngine.componentId);
      component.translate(new Matrix42().setToRotation(new Vector32(Vector32.UNIT_Y), (float) Math.toRadians(-90)));
      component.translate(new Matrix42().setToRotation(new Vector32(Vector32.UNIT_X), (float) Math.toRadians(-90)));
      children.add(railsObj);
    }

    // Floor Panel
    PanelObj panel =
        new PanelObj(
            parent, panelWidth, 10, 986f,
            builder.parts.get(0));
    panel.setRotation(Vector32.UNIT_X, -90, true);
    panel.setPosition(0, (986f - height) / 2, 0, true);
    children.add(panel);
    // bottom rail
    final RailsObj bottomRails =
        new RailsObj(parent, w, 0, anchors, null, builder.railsName, null);
    // Example: height 1500 puts the floor panel over -750 to 236 and this rail at 236, the floor
    // panel's top edge.
    bottomRails.setPosition(0, 986f - height / 2, 0, true);
    ((TransformComponent)
        bottomRails.getComponent(TransformEngine.componentId)).translate(new Matrix42().setToRotation(new Vector32(Vector32.UNIT_Y), (float) Math.toRadians(-90)));
    children.add(bottomRails);
    return children;
  }
}
