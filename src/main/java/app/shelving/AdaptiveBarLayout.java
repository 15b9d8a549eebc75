/*
 * Builds a bar layout whose upper row holds two or three panels, chosen by door width, above one
 * full-width lower panel. build first fixes the structure's x size to 600 or 900, shifts width by
 * the same amount, and then delegates to StructureBuilder.build. createChildren lays out panels
 * and rails from the resulting width. The left and right panel overrides reuse the base rails but
 * set their material to parts.get(0). builder.parts needs at least two entries.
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

public final class AdaptiveBarLayout extends StructureBuilder {

  @Override
  public void build(Furniture2 parent, DoorStructure structure, DoorStructure.Builder builder) {
    // The width before adjustment picks the format: widths under 750 use 600, all others 900.
    final float rawLength = structure.width;
    // Format adaptation
    float toRemove;
    if (rawLength < 750) {
      toRemove = structure.size.x - 600f;
      structure.size.x = 600f;
    } else {
      toRemove = structure.size.x - 900f;
      structure.size.x = 900f;
    }
    // Width shrinks by whatever was cut from size.x, or grows if size.x was below the target.
    // Example: width 800 and size.x 1000 give toRemove 100, size.x 900 and width 700.
    // createChildren reads structure.width, so whenever it runs after this it sees 700 and takes
    // the two-panel branch.
    structure.width = rawLength - toRemove;

    // The base build is called only after the adjustment, so it receives the clamped sizes.
    super.build(parent, structure, builder);
  }

  @Override
  public InnerArray<BasicObj> createChildren(
      Furniture2 parent,
      DoorStructure structure,
      DoorStructure.Builder builder
  ) {
    // Half the y size of the male anchor bounds plus offset.y is the inset trimmed from each upper
    // panel; twice that inset shortens the bottom rail.
    final float velvet = Bounds.sizeOf(structure.maleAnchor).y;
    final float xPos = (velvet / 2) + structure.offset.y;
    final float panelWidth = structure.width;
    final float height = structure.size.y;
    final float w = panelWidth - 2 * xPos;
    final InnerArray<Vector32> anchors = structure.traverseAnchors.firstEntry().getValue();
    final InnerArray<BasicObj> result = new InnerArray<>();
    final byte cockpitType;

    // Same 750 threshold as build, but here it is applied to the already adjusted width.
    if (panelWidth < 750) {
      cockpitType = 2;
    } else {
      cockpitType = 3;
    }

    // Each row takes half of the height less 2. Example: height 1000 gives 499, so the upper
    // panels are centred at y 249.5 and the lower panel at -250.5, spanning -500 to -1.
    float heightCockpit = ((height - 2) / 2);
    final String railsMaterial = builder.parts.get(0);

    PanelObj panelDown;
    RailsObj railsUp;

    // cockpitType is only ever 2 or 3, so exactly one branch assigns panelDown and railsUp.
    switch (cockpitType) {
      case 2:
        // Two halves, each width/2 minus the inset, centred at ±width/4 so that a single rail at x
        // 0 divides them.
        panelDown =
            new PanelObj(
                parent,
                panelWidth / 2 - xPos,
                10,
                heightCockpit,
                builder.parts.get(1));
        PanelObj panelDown2 =
            new PanelObj(
                parent,
                panelWidth / 2 - xPos,
                10,
                heightCockpit,
                builder.parts.get(1));

        panelDown.setPosition(panelWidth / 4, (heightCockpit / 2), 0, true);
        panelDown2.setPosition(-panelWidth / 4, (heightCockpit / 2), 0, true);

        result.add(panelDown);
        result.add(panelDown2);

        panelDown.setRotation(Vector32.UNIT_X, -90, true);
        panelDown2.setRotation(Vector32.UNIT_X, -90, true);

        // Vertical rail as long as one row, using parts.get(0) like every rail in this class.
        railsUp = new RailsObj(parent, heightCockpit, 0f, anchors, null, railsMaterial, null);
        railsUp.setPosition(0, 0.5f, 0, false);
        railsUp.setRotation(new Vector32(Vector32.UNIT_Y), -90, true);
        railsUp.setRotation(new Vector32(Vector32.UNIT_X), -90, true);
        result.add(railsUp);
        break;
      case 3:
        // Three thirds, each width/3 minus the inset, centred at width/3, 0 and -width/3. The two
        // rails at ±width/6 fall midway between neighbouring panels. Example: width 900 puts the
        // panels at 300, 0 and -300 and the rails at -150 and 150.
        panelDown =
            new PanelObj(
                parent,
                (panelWidth / 3) - xPos,
                10, // la profondeur
                heightCockpit,
                builder.parts.get(1));
        PanelObj panelDown3 =
            new PanelObj(
                parent,
                (panelWidth / 3) - xPos,
                10,
                heightCockpit,
                builder.parts.get(1));
        PanelObj panelDown4 =
            new PanelObj(
                parent,
                (panelWidth / 3) - xPos,
                10,
                heightCockpit,
                builder.parts.get(1));

        panelDown.setPosition(panelWidth / 3, heightCockpit / 2, 0, true);
        panelDown3.setPosition(+0, heightCockpit / 2, 0, true);
        panelDown4.setPosition(-panelWidth / 3, heightCockpit / 2, 0, true);

        result.add(panelDown);
        result.add(panelDown3);
        result.add(panelDown4);

        panelDown.setRotation(Vector32.UNIT_X, -90, true);
        panelDown3.setRotation(Vector32.UNIT_X, -90, true);
        panelDown4.setRotation(Vector32.UNIT_X, -90, true);

        railsUp = new RailsObj(parent, heightCockpit, 0f, anchors, null, railsMaterial, null);
        railsUp.setPosition(-panelWidth / 6, 0.33333334f, 0, false);
        railsUp.setRotation(new Vector32(Vector32.UNIT_Y), -90, true);
        railsUp.setRotation(new Vector32(Vector32.UNIT_X), -90, true);
        result.add(railsUp);

        RailsObj railsUp2 =
            new RailsObj(parent, heightCockpit, 0f, anchors, null, railsMaterial, null);
        railsUp2.setPosition(panelWidth / 6, 0.6666667f, 0, false);
        railsUp2.setRotation(new Vector32(Vector32.UNIT_Y), -90, true);
        railsUp2.setRotation(new Vector32(Vector32.UNIT_X), -90, true);
        result.add(railsUp2);
        break;
    }

    // The lower panel spans the full width in parts.get(0). Its centre sits heightCockpit/2 plus 1
    // below 0.
    PanelObj panel =
        new PanelObj(
            parent,
            panelWidth,
            10,
            heightCockpit,
            builder.parts.get(0));
    panel.setPosition(0, -(heightCockpit / 2) - 1, 0, true);
    result.add(panel);
    panel.setRotation(Vector32.UNIT_X, -90, true);

    // The bottom rail is the width minus twice the inset. Unlike the vertical upper rails, it is
    // rotated only about Y.
    final RailsObj bottomRails =
        new RailsObj(parent, w, 0, anchors, null, railsMaterial, null);
    bottomRails.setPosition(0, -0.5f, 0, true);
    bottomRails.setRotation(new Vector32(Vector32.UNIT_Y), -90, true);
    result.add(bottomRails);
    return result;
  }

  @Override
  public RailsObj createLeftPanel(
      Furniture2 parent,
      DoorStructure structure,
      DoorStructure.Builder builder
  ) {
    // Base rail, given material parts.get(0) to match the other rails.
    final RailsObj rails = super.createLeftPanel(parent, structure, builder);
    rails.setMaterialName(builder.parts.get(0));
    return rails;
  }

  @Override
  public RailsObj createRightPanel(
      Furniture2 parent,
      DoorStructure structure,
      DoorStructure.Builder builder
  ) {
    // Same material override as the left side.
    final RailsObj rails = super.createRightPanel(parent, structure, builder);
    rails.setMaterialName(builder.parts.get(0));
    return rails;
  }
}
