/*
 * Turns a scene description JSON into SceneData holding anchors and points of interest. The
 * optional "anchor" section yields an AnchorList of male and female Anchor2 entries. The optional
 * "poi" section fills a ResolutionContext: "information" entries become PointOfInterest objects in
 * its head list, and "configuration" entries become TaggedNode objects in its tail list. Every
 * transformed entry goes through applyTransform, which rotates its position by ROTATION_PRESET and
 * combines its rotation with BASE_ROTATION.
 */
package app.model.loader;

import app.configurator.ResolutionContext;

import java.util.Iterator;
import java.util.Objects;

import anchor.Anchor2;
import anchor.AnchorList;
import app.asset2.TypedAsset;
import collection.InnerArray;
import app.json2.Json;
import app.json2.JsonArray;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import app.model.PointOfInterest;
import app.model.TaggedNode;
import app.math.quaternion.Quaternion2;
import app.math.quaternion.QuaternionBase;
import registry.Loaders;
import app.texture.TextureLoader;
import anchors.AnchorTarget;
import scene.SceneData;
import app.math.vector.Vector32;

public final class PoiSceneLoader extends AbstractModelLoader  
{
  public static final Quaternion2 BASE_ROTATION;
  public static final Quaternion2 ROTATION_PRESET;

  static {
    Vector32 axis;
    Quaternion2 rotation = new Quaternion2(axis = Vector32.UNIT_X, -90.0f);
    rotation.conjugate();
    BASE_ROTATION = rotation;
    ROTATION_PRESET = new Quaternion2(axis, -90.0f);
  }

  public PoiSceneLoader()
  {
    super(Loaders.POI_SCENE);
  }
  /**
   * Returns sceneData unchanged; context is ignored.
   */
  public static final SceneData passThrough(SceneData sceneData, TextureLoader context) {
    return identity(sceneData, context);
  }
  private static final SceneData identity(SceneData sceneData, TextureLoader context)
  {
    return sceneData;
  }
  @Override  public Object load(TypedAsset typedAsset)
  {

    JsonObject object = Json.parse((String)typedAsset.content).asObject();
    SceneData sceneData = new SceneData();
    JsonValue2 anchorValue = object.find("anchor");
    AnchorList anchorList = null;
    // When "anchor" is absent or not an object, sceneData.anchors stays null rather than holding
    // an empty list.
    if ((anchorValue != null) && (anchorValue instanceof JsonObject)) {
      anchorList = new AnchorList();
      JsonValue2 maleValue = anchorValue.asObject().find("male");
      if (maleValue != null) {
        boolean isObject = maleValue instanceof JsonObject; 
        if (isObject || (maleValue instanceof JsonArray)) {
          // In array form, each entry uses "male" for both id and name, needs POSITION and
          // ROTATION, and may carry SYMMETRY.
          if ((maleValue instanceof JsonArray)) {
            Iterator iterator = maleValue.asArray().iterator();
            while (iterator.hasNext()) {
              JsonValue2 maleEntry = (JsonValue2)iterator.next();
              Anchor2 anchor = new Anchor2("male", "male", readLocations(maleEntry.asObject()));
              
              applyTransform(maleEntry.asObject(), anchor);
              JsonValue2 symmentryValue = maleEntry.asObject().find("SYMMETRY");
              if (symmentryValue != null) {
                // SYMMETRY's three numbers are copied into the anchor's symmetry vector.
                anchor.symmetry.setValues(ModelHelpers.readFloat(symmentryValue, 0), 
                  ModelHelpers.readFloat(symmentryValue, 1), 
                  symmentryValue.asArray().get(2).asFloat());
              }
              anchorList.addMaleAnchor(anchor);
            }
          }
          else if (isObject) {
            JsonObject maleObject = maleValue.asObject();
            
            anchorList.addMaleAnchor(new Anchor2("male", "male", readLocations(maleObject)));
          }
        }
      }
      JsonValue2 femaleValue = anchorValue.asObject().find("female");
      if ((femaleValue != null) && ((femaleValue instanceof JsonArray))) {
        Iterator femaleIterator = femaleValue.asArray().iterator();
        while (femaleIterator.hasNext()) {
          // Female entries need "id", "name", POSITION and ROTATION, while "location" and SYMMETRY
          // are optional.
          JsonObject femaleObject = ((JsonValue2)femaleIterator.next()).asObject();
          Anchor2 femaleAnchor = new Anchor2(
            femaleObject
              .find("id").asString(), 
            femaleObject
              .find("name").asString(), 
            readLocations(femaleObject));
          applyTransform(femaleObject, femaleAnchor);
          JsonValue2 symmentryValue = femaleObject.find("SYMMETRY");
          if ((symmentryValue != null) && ((symmentryValue instanceof JsonArray))) {
            femaleAnchor.symmetry.setValues(ModelHelpers.readFloat(symmentryValue, 0), 
              ModelHelpers.readFloat(symmentryValue, 1), 
              symmentryValue.asArray().get(2).asFloat());
          }
          anchorList.femaleAnchors.add(femaleAnchor);
        }
      }
    }
    sceneData.anchors = anchorList;
    // The head and tail of this context are used as InnerArray lists, for information POIs and
    // configuration nodes respectively.
    ResolutionContext resolutionContext = new ResolutionContext(3);
    JsonValue2 poiValue = object.find("poi");
    if ((poiValue != null) && ((poiValue instanceof JsonObject))) {
      Iterator poiIterator = null;
      PointOfInterest pointOfInterest = null;
      TaggedNode taggedNode = null;
      JsonValue2 informationValue = poiValue.asObject().find("information");
      if ((informationValue != null) && ((informationValue instanceof JsonArray))) {
        poiIterator = informationValue.asArray().iterator();
        while (poiIterator.hasNext()) {
          JsonValue2 informationEntry = (JsonValue2)poiIterator.next();
          InnerArray pois = (InnerArray) resolutionContext.head;
          JsonObject informationObject = informationEntry.asObject();
          // Each information entry requires "id", "name", POSITION and ROTATION.
          pointOfInterest = new PointOfInterest(informationObject.find("id").asString(), informationObject.find("name").asString());
          
          applyTransform(informationObject, pointOfInterest);
          pois.add(pointOfInterest);
        }
      }
      JsonValue2 configurationValue = poiValue.asObject().find("configuration");
      if ((configurationValue != null) && ((configurationValue instanceof JsonArray))) {
        poiIterator = configurationValue.asArray().iterator();
        while (poiIterator.hasNext()) {
          JsonValue2 configurationEntry = (JsonValue2)poiIterator.next();
          InnerArray cues = (InnerArray) resolutionContext.tail;
          JsonObject configurationObject = configurationEntry.asObject();
          
          InnerArray anchorIds = new InnerArray();
          JsonValue2 anchorValue2 = configurationObject.find("anchor_id");
          // Throws NullPointerException when an entry has no "anchor_id".
          Objects.requireNonNull(anchorValue2);
          // "anchor_id" holds either a single id or an array of ids
          if ((anchorValue2 instanceof JsonArray)) {
            Iterator anchorIdIterator = configurationObject.find("anchor_id").asArray().iterator();
            while (anchorIdIterator.hasNext()) {
              JsonValue2 idValue = (JsonValue2)anchorIdIterator.next();
              anchorIds.add(idValue.asString());
            }
          } else {
            anchorIds.add(configurationObject.find("anchor_id").asString());
          }
          // The third argument is true when isShadePoi is set or no ids were collected. For
          // example, "anchor_id": [] gives true even without isShadePoi.
          taggedNode = new TaggedNode(
            configurationObject.find("id").asString(), 
            configurationObject.find("name").asString(), 
            (configurationObject
              .getBoolean("isShadePoi")) || (anchorIds.isEmpty()), 
            false);
          applyTransform(configurationObject, taggedNode);
          // The collected anchor ids become the node's tags.
          taggedNode.tags.addAll(anchorIds);
          cues.add(taggedNode);
        }
      }
    }
    sceneData.context = resolutionContext;
    return sceneData;
  }
  /**
   * Returns an empty list when "location" is absent; otherwise every element must be a string.
   */
  public final InnerArray<String> readLocations(JsonObject object)
  {
    InnerArray<String> strings = new InnerArray<>();
    JsonValue2 locationValue = object.find("location");
    if (locationValue != null) {
      Iterator iterator = locationValue.asArray().iterator();
      while (iterator.hasNext()) {
        strings.add(((JsonValue2)iterator.next()).asString());
      }
    }
    return strings;
  }
  /**
   * POSITION (three numbers) and ROTATION (four numbers) are both required. The position is
   * multiplied by ROTATION_PRESET after being set, and the rotation is then multiplied by
   * BASE_ROTATION's x, y, z and w components, so the stored values differ from the raw JSON
   * numbers.
   */
  public final void applyTransform(JsonObject object, AnchorTarget target)
  {
    JsonArray jsonArray = object.find("POSITION").asArray();
    target.position.setValues(jsonArray.get(0).asFloat(), jsonArray.get(1).asFloat(), jsonArray.get(2).asFloat());
    target.position.mulByMatrix4(ROTATION_PRESET);
    JsonArray jsonArray2 = object.find("ROTATION").asArray();
    target.rotation.set(jsonArray2.get(0).asFloat(), jsonArray2.get(1).asFloat(), jsonArray2.get(2).asFloat(), jsonArray2.get(3).asFloat());
    Quaternion2 rotation = target.rotation;
    QuaternionBase base = BASE_ROTATION;
    rotation.multiply(base.x, base.y, base.z, base.w);
  }
}
