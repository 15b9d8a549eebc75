/*
 * Base for the per-type door builders: build lays down the shared frame and roulettes, and
 * subclasses supply the inner pieces through createChildren. build first creates the right and
 * left rails panels, then the children, and moves each child by minus half the width and plus half
 * the height. It then adds two roulette models from one shared asset at mirrored x positions and
 * applies the same move to them. Subclasses may override either panel method to change the frame.
 */
package app.cupboard;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Pickable;

import anchorfile.AnchorFile;
import app.math.vector.Vector32;
import app.scene4.Furniture2;
import app.scene4.MaterialObj;
import app.asset2.TypedAsset;
import collection.InnerArray;
import cupboard.model.RailsObj;
import source.BinaryData;

public abstract class StructureBuilder {
  public static final TypedAsset ROULETTE_FILE =
    TypedAsset.modelAsset("3d/profiles/parts/roulettes.g3dj", new BinaryData<>(null), true);

  public void build(Furniture2 cupboard,
                    DoorStructure doorStructure, DoorStructure.Builder doorStructureBuilder) {
    RailsObj rightPanel = createRightPanel(cupboard, doorStructure, doorStructureBuilder);
    RailsObj leftPanel = createLeftPanel(cupboard, doorStructure, doorStructureBuilder);
    InnerArray<BasicObj> children = createChildren(cupboard, doorStructure, doorStructureBuilder);

    float rightBarX = -doorStructure.width * 0.5f;
    float rightBarY = doorStructure.size.y * 0.5f;

    for (BasicObj c : children) {
      c.setPosition(rightBarX, rightBarY, 0, true);
    }

    // Roulette offset from the male anchor extent
    float bottomY = AnchorFile.extent(doorStructure.maleAnchor).y * 0.5f + doorStructure.offset.y;

    //roulettes
    float rouletteY = -doorStructure.size.y * 0.5f;
    float rouletteZ = -5F;
    float rouletteInset = 50; // from border

    // bottomY * 2 * 0.5 is just bottomY; with width 570, male extent y 40 and offset.y 5, bottomY
    // is 25 and rightBarX is -285, so the roulettes sit at x -285 + 50 + 25 = -210 and 210.
    float rightRouletteX = rightBarX + rouletteInset + bottomY * 2 * 0.5F;
    float leftRouletteX = -rightBarX - rouletteInset - bottomY * 2 * 0.5F;

    Pickable rightRoulette = new MaterialObj(cupboard, ROULETTE_FILE);
    Pickable leftRoulette = new MaterialObj(cupboard, ROULETTE_FILE);

    rightRoulette.setRotation(Vector32.UNIT_Y, 180, true);
    leftRoulette.setRotation(Vector32.UNIT_Y, 180, true);
    rightRoulette.setPosition(rightRouletteX, rouletteY, rouletteZ, true);
    leftRoulette.setPosition(leftRouletteX, rouletteY, rouletteZ, true);

    InnerArray<Pickable> roulettes = new InnerArray<>();
    roulettes.add(rightRoulette);
    roulettes.add(leftRoulette);

    for (Pickable c : roulettes) {
      c.setPosition(rightBarX, rightBarY, 0, true);
    }
  }

  public abstract InnerArray<BasicObj> createChildren(Furniture2 cupboard,
                                                      DoorStructure doorStructure,
                                                      DoorStructure.Builder doorStructureBuilder);

  public RailsObj createLeftPanel(Furniture2 cupboard,
                                  DoorStructure doorStructure, DoorStructure.Builder doorStructureBuilder) {
    // Spans the door width less one male extent y on each side, at full height, using the front
    // anchors and their X mirror as its two profiles; size.x 600 and extent y 40 give 520.
    RailsObj rails = new RailsObj(cupboard,
      doorStructure.size.x - AnchorFile.extent(doorStructure.maleAnchor).y * 2,
      doorStructure.size.y,
      doorStructure.frontAnchors,
      AnchorFile.mirror(doorStructure.frontAnchors, AnchorFile.MirrorMode.MIRROR_MODE_X),
      doorStructureBuilder.railsName,
      null);

    float leftBarX = -doorStructure.width * 0.5f;
    float leftBarY = doorStructure.size.y * 0.5f;

    rails.setPosition(leftBarX, leftBarY, 0, true);
    rails.setRotation(new Vector32(Vector32.UNIT_Y), -90, true);

    return rails;
  }

  public RailsObj createRightPanel(Furniture2 cupboard,
                                   DoorStructure doorStructure, DoorStructure.Builder doorStructureBuilder) {
    // BASE MIRROR RAIL GENERATION
    RailsObj rails = new RailsObj(
      cupboard,
      doorStructure.size.y,
      doorStructure.width,
      doorStructure.maleAnchor,
      AnchorFile.mirror(doorStructure.maleAnchor, AnchorFile.MirrorMode.MIRROR_MODE_X),
      doorStructureBuilder.railsName,
      null);

    rails.setPosition(0, 0, 0, false);
    // The two turns apply in this order, -90 about X and then 90 about Y; swapping them gives a
    // different orientation.
    rails.setRotation(Vector32.UNIT_X, -90, true);
    rails.setRotation(Vector32.UNIT_Y, 90, true);

    return rails;
  }
}
