/*
 * Builds one cupboard door from its model and a prepared DoorStructure. It loads a scene
 * description named after the model's primary shape, splits its material ids into body parts and a
 * rails material, and picks the StructureType from its id. After giving the door one male anchor
 * and placing it, it passes itself, the structure and that split to the type's StructureBuilder.
 * Malformed input ends in an EmptyAnchorException, and an unknown type id in a
 * StructureNotFoundException.
 */
package app.cupboard;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import anchor.Anchor2;
import anchor.AnchorList;
import app.configurator.ResolutionContext;
import app.engine.EngineManager;
import app.furniture.link.LinkResolver;
import app.math.vector.Vector32;
import app.scene4.Model3DObj;
import app.asset2.AssetSpec;
import collection.InnerArray;
import cupboard.model.Cupboard;
import cupboard.model.CupboardConfig;
import cupboard.model.RailsObj;
import info.SceneInfo;
import scene.SceneData;

import java.io.File;
import java.util.Objects;
import java.util.regex.Matcher;

/**
 * A cupboard door, built from its model and its door structure.
 */
public final class CupboardDoor extends Model3DObj {
  public final DoorStructure structure;

  public CupboardDoor(DoorStructure doorStructure, Model3D model) throws LinkResolver {
    super(model);
    this.structure = doorStructure;

    // Asset paths use forward slashes, so each platform separator in the shape name becomes "/"
    // before loading.
    String doorPartPath = model.primaryShape.name.replaceAll(Matcher.quoteReplacement(File.separator), "/");
    if (doorPartPath.isEmpty()) {
      throw new CupboardConfig.EmptyAnchorException("Cupboard door structure file empty or null");
    }

    SceneInfo doorAnchors = (SceneInfo) EngineManager.getSettings()
      .load(new AssetSpec(doorPartPath, null, SceneInfo.class, false));
    if (doorAnchors == null || doorAnchors.id == null || doorAnchors.materialIds.size == 0) {
      throw new CupboardConfig.EmptyAnchorException("Cupboard door structure file not confrom");
    }


    // Exactly one male anchor is accepted; its first location becomes the door's only anchor
    // further down.
    if (anchors == null || anchors.maleAnchors == null || anchors.maleAnchors.size != 1) {
      throw new CupboardConfig.EmptyAnchorException("Cupboard door anchor file not conform : no male anchor");
    }

    DoorStructure.Builder doorStructureBuilder = new DoorStructure.Builder();
    doorStructureBuilder.parts.clear();
    // Ids containing "rails" in any case set the rails material, the last such id winning, and all
    // others keep their order in parts; e.g. [Oak, Rails_Black, Glass] gives parts [Oak, Glass]
    // and railsName Rails_Black.
    for (String part : doorAnchors.materialIds) {
      String partLower = part.toLowerCase();
      if (!partLower.contains("rails")) {
        doorStructureBuilder.parts.add(part);
      } else {
        doorStructureBuilder.railsName = part;
      }
    }

    Cupboard cupboard = (Cupboard) getParent();
    // Without a rails id, the cupboard dimensions label names the rails instead.
    if (doorStructureBuilder.railsName == null) {
      doorStructureBuilder.railsName = cupboard.config.dimensions.label;
    }

    StructureType structureType = StructureType.getStructureByName(doorAnchors.id);
    Vector32 cupboardPosition = cupboard.config.origin;

    SceneData sceneData = new SceneData();

    String male = anchors.maleAnchors.get(0).locations.get(0);
    InnerArray<String> linkMale = new InnerArray<>();
    linkMale.add(male);
    AnchorList doorAnchorList = new AnchorList();
    doorAnchorList.addMaleAnchor(new Anchor2("male", "male", linkMale));

    sceneData.anchors = doorAnchorList;
    sceneData.context = new ResolutionContext(3);
    initializeFromModel(sceneData, new InnerArray<>());

    setPosition(structure.width * 0.5f, -structure.size.y * 0.5f, 0, false);
    setPosition(cupboardPosition.x, cupboardPosition.y, cupboardPosition.z, true);

    StructureBuilder structureBuilder = structureType.getBuilder();
    structureBuilder.build(
      this,
      doorStructure,
      doorStructureBuilder);

    // set the rails material for atelier doors
    if (structureType == StructureType.STRUCT_ATELIER) {
      for (BasicObj basicObj : getComposedChildren()) {
        if (basicObj instanceof RailsObj) {
          ((RailsObj) basicObj).setMaterialName(doorStructureBuilder.parts.get(0));
        }
      }
    }

    Objects.requireNonNull(cupboard.config.dimensions);
  }

  public enum Side {
    FRONT, BACK
  }

}
