/*
 * Builds a ModelContext for an environment asset from its parsed JSON content. Cube texture sets
 * and plain textures are read first into local lists, because the "hdri" section refers to them by
 * position. Its levels pick cube sets for the context's texture list, and its "lut" picks a plain
 * texture as the context info. Diffuse SH coefficients then become vectors, and the "directionals"
 * and "ponctuals" arrays become light objects. Every file name is joined to the source's base
 * path.
 */
package app.model.loader;

import java.util.Iterator;

import app.asset2.TypedAsset;
import collection.InnerArray;
import app.json2.JsonArray;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import light.LightSet;
import model.ModelContext;
import source.DataSource;
import source.EnvironmentSource;
import texture.GltfTexture;
import texture.TextureSet;
import app.math.vector.Vector32;

public final class EnvironmentLoader extends AbstractModelLoader  
{

  public EnvironmentLoader(ModelLoader  loader)
  {
    super(loader);
  }
  public static final String[] FACE_SUFFIXES = {"Xneg", "Xpos", "Yneg", "Ypos", "Zneg", "Zpos"};
  public static final String[] DIFFUSE_SH_KEYS = {"layer0", "layer1", "layer2"};
  public static final String[] HDRI_LEVEL_KEYS = {"level0", "level1", "level2"};

  @Override  public Object load(TypedAsset typedAsset)
  {
    ModelContext modelContext = new ModelContext(typedAsset);
    // The asset's loader must be an EnvironmentSource; its basePath is the root that every URI
    // below is joined to.
    DataSource source = (EnvironmentSource)typedAsset.loader;
    // Guarantees a trailing slash separator. For example, "env" and "env/" both give "env/", while
    // an empty base path gives "/".
    String dir = new StringBuilder().append(source.basePath).append(source.basePath.endsWith("/") ? "" : "/").toString();
    InnerArray textureSets = new InnerArray();
    JsonValue2 cubeTexturesValue = ((JsonObject)typedAsset.content).find("cubeTextures");
    if (cubeTexturesValue != null) {
      for (Iterator cubeIterator = cubeTexturesValue.asArray().iterator(); cubeIterator.hasNext(); ) {
        JsonObject cubeObject = ((JsonValue2)cubeIterator.next()).asObject();
        
        TextureSet cubeTexture = new TextureSet(typedAsset);
        // Face index i maps the JSON key FACE_SUFFIXES[i] to TextureFace.values()[i], so the
        // suffix array must stay in the enum's declaration order. A missing key leaves the face
        // URI as the bare directory.
        for (int faceIdx = 0; faceIdx < 6; faceIdx++) {
          String s = ModelHelpers.newBuilderFrom(
            dir)
            .append(cubeObject.getString(FACE_SUFFIXES[faceIdx], "")).toString();
          TextureSet.TextureFace face = 
            TextureSet.TextureFace.values()[faceIdx];
          cubeTexture.uris.put(face, s);
        }
        // List position matters: hdri levels address these cube sets by their index in this list.
        textureSets.add(cubeTexture);
      }
    }
    InnerArray gltfTextures = new InnerArray();
    JsonValue2 texturesValue = ((JsonObject)typedAsset.content).find("textures");
    if (texturesValue != null) {
      for (Iterator textureIterator = texturesValue.asArray().iterator(); textureIterator.hasNext(); ) {
        JsonValue2 textureValue = (JsonValue2)textureIterator.next();
        GltfTexture gltfTexture = new GltfTexture();
        // A missing "uri" likewise yields just the directory. Positions in gltfTextures are what
        // "lut" indexes.
        String absName = ModelHelpers.newBuilderFrom(dir).append(textureValue.asObject().getString("uri", "")).toString();
        gltfTexture.uri = absName;
        gltfTextures.add(gltfTexture);
      }
    }
    JsonValue2 hdriValue = ((JsonObject)typedAsset.content).find("hdri");
    if (hdriValue != null) {
      // Levels are read in the order level0, level1, level2 and appended in that order. An absent
      // level is skipped, so a context may hold fewer than three textures.
      for (int levelIdx = 0; levelIdx < HDRI_LEVEL_KEYS.length; levelIdx++) {
        String levelKey = HDRI_LEVEL_KEYS[levelIdx];
        JsonValue2 levelValue = hdriValue.asObject().find(levelKey);
        if (levelValue != null) {
          // A level is either an object with index/offset/coeff or a plain index
          if ((levelValue instanceof JsonObject)) {
            // In object form, index defaults to 0, offset to 0.0 and coeff to 1.0. These values
            // are written onto the cube TextureSet itself, so two levels naming the same index end
            // up with the later level's values.
            int index = levelValue.asObject().getInt("index", 0);
            TextureSet targetTexture = (TextureSet)textureSets.get(index);
            targetTexture.offset = levelValue.asObject().getFloat("offset", 0.0F);
            targetTexture.coeff = levelValue.asObject().getFloat("coeff", 
            
              1.0F);
            modelContext.textures.add(targetTexture);
          } else {
            // Plain form keeps the cube set's own offset and coeff.
            int index = levelValue.asInt();
            TextureSet targetTexture = (TextureSet)textureSets.get(index);
            modelContext.textures.add(targetTexture);
          }
        }
      }
      // "lut" defaults to 0, choosing the first entry read from "textures".
      modelContext.info = (
        (GltfTexture)gltfTextures.get(hdriValue.asObject().getInt("lut", 0)));
      JsonValue2 diffuseShValue = hdriValue.asObject().find("diffuseSH");
      if (diffuseShValue != null) {
        // When diffuseSH is present, each of layer0, layer1 and layer2 is iterated with no null
        // check, so all three must exist. Each holds an array of three-number arrays, and each
        // triple becomes one vector. For example, three layers of 9 triples add 27 vectors, in
        // layer order.
        for (int shIdx = 0; shIdx < DIFFUSE_SH_KEYS.length; shIdx++) {
          String shKey = DIFFUSE_SH_KEYS[shIdx];
          JsonValue2 channelValue = diffuseShValue.asObject().find(shKey);
          
          for (Iterator channelIterator = channelValue.asArray().iterator(); channelIterator.hasNext(); ) {
            JsonValue2 coefficientValue = (JsonValue2)channelIterator.next();
            Vector32 coefficient = new Vector32(
              ModelHelpers.readFloat(coefficientValue, 0), 
              ModelHelpers.readFloat(coefficientValue, 1), 
              ModelHelpers.readFloat(coefficientValue, 2));
            modelContext.vectors.add(coefficient);
          }
        }
      }
    }
    JsonObject content = (JsonObject)typedAsset.content;
    InnerArray directionalLights = new InnerArray();
    JsonValue2 directionalsValue = content.find("directionals");
    // A "directionals" value that is not an array is ignored.
    if ((directionalsValue != null) && ((directionalsValue instanceof JsonArray))) {
      for (Iterator directionalIterator = directionalsValue.asArray().iterator(); 
          directionalIterator.hasNext(); ) {
        JsonValue2 lightValue = (JsonValue2)directionalIterator.next();
        
        LightSet.DirectionalLight directionalLight = new LightSet.DirectionalLight();
        JsonValue2 directionValue = lightValue.asObject().find("direction");
        // Direction and color are each optional; an absent one keeps the new light's default.
        // Color is stored with alpha 1.
        if (directionValue != null) {
          float x = ModelHelpers.readFloat(directionValue, 0);
          float y = ModelHelpers.readFloat(directionValue, 1);
          float z = ModelHelpers.readFloat(directionValue, 2);
          directionalLight.direction.setValues(x, y, z);
        }
        JsonValue2 colorValue = lightValue.asObject().find("color");
        if (colorValue != null) {
          float x = ModelHelpers.readFloat(colorValue, 0);
          float y = ModelHelpers.readFloat(colorValue, 1);
          float z = ModelHelpers.readFloat(colorValue, 2);
          directionalLight.color.set(x, y, z, 1.0f);
        }
        directionalLight.followCamera = (lightValue.asObject().getBoolean("followCamera"));
        directionalLights.add(directionalLight);
      }
    }
    modelContext.cameras.addAll(directionalLights);
    JsonObject content2 = (JsonObject)typedAsset.content;
    InnerArray ponctualLights = new InnerArray();
    JsonValue2 ponctualsValue = content2.find("ponctuals");
    // Position and color are read only when they are arrays; any other type keeps the default.
    if ((ponctualsValue != null) && ((ponctualsValue instanceof JsonArray))) {
      for (Iterator ponctualIterator = ponctualsValue.asArray().iterator(); 
          ponctualIterator.hasNext(); ) {
        JsonObject o = ((JsonValue2)ponctualIterator.next()).asObject();
        
        LightSet.PonctualLight ponctualLight = new LightSet.PonctualLight();
        JsonValue2 positionValue = o.find("position");
        if ((positionValue != null) && ((positionValue instanceof JsonArray))) {
          float x = ModelHelpers.readFloat(positionValue, 0);
          float y = ModelHelpers.readFloat(positionValue, 1);
          float z = ModelHelpers.readFloat(positionValue, 2);
          ponctualLight.position.setValues(x, y, z);
        }
        JsonValue2 jsonValue = o.find("color");
        if ((jsonValue != null) && ((jsonValue instanceof JsonArray))) {
          float x = ModelHelpers.readFloat(jsonValue, 0);
          float y = ModelHelpers.readFloat(jsonValue, 1);
          float z = ModelHelpers.readFloat(jsonValue, 2);
          ponctualLight.color.set(x, y, z, 1.0f);
        }
        ponctualLight.followCamera = (o.getBoolean("followCamera"));
        ponctualLights.add(ponctualLight);
      }
    }
    modelContext.lights.addAll(ponctualLights);
    return modelContext;
  }
}
