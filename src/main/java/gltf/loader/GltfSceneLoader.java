/*
 * Reads a parsed glTF JSON document into a Model2 in fixed stages: extension checks, materials,
 * one Mesh2 per primitive with interleaved float vertices, nodes with their local transforms and
 * mesh parts, then the parent–child links, whose roots alone are added to the model. The two
 * public maps carry data from the mesh stage to the node stage, so meshes must be read before
 * nodes. meshPartsByMesh groups the parts of each glTF mesh, and materialIndexByPart records each
 * part's material index. Accessor data for vertices and indices is looked up by accessor index in
 * a GlRenderState built over the same content and key. A required extension missing from the
 * static list stops the load with a LoadException before anything is added to the model.
 */
package gltf.loader;

import draco.Accessor;
import app.gltf.MaterialLoader;
import collection.InnerArray;
import source.BinaryChunk;
import gltf.extension.DracoMeshCompressionExtension;
import gltf.extension.FalloffExtension;
import gltf.extension.GltfExtension;
import gltf.extension.MaterialAtlasExtension;
import gltf.extension.TextureTransformExtension;
import render2.Renderer;
import app.json2.JsonArray;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import util.AppUtils;
import material.GltfMaterial;
import material.MaterialUsage;
import math.Matrix42;
import model.Mesh2;
import model.Model2;
import model.Node2;
import model.VertexAttribute2;
import app.util.ApiMapping;
import app.math.quaternion.Quaternion2;
import render.GlRenderState;
import app.model.loader.AbstractModelLoader;
import app.model.loader.ModelHelpers;
import app.math.vector.Vector22;
import app.math.vector.Vector32;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public final class GltfSceneLoader extends AbstractLoader<BinaryChunk, JsonObject> {

    /**
     * Holds the glTF material index for each part whose primitive names a "material". Parts
     * without one have no entry, and the node stage then gives them "default_material".
     */
    public final HashMap<Mesh2.MeshPart2, Integer> materialIndexByPart;
    /**
     * Keyed by the position of the mesh in the "meshes" array. Each list holds one part per
     * primitive, in primitive order. A node's "mesh" value is used directly as a key here.
     */
    public final HashMap<Integer, InnerArray<Mesh2.MeshPart2>> meshPartsByMesh;

    public GltfSceneLoader(MaterialLoader<BinaryChunk, JsonObject> materialLoader, BinaryChunk<Renderer> key,
                           JsonObject content) {
        super(materialLoader, key, content);
        materialIndexByPart = new HashMap<>();
        meshPartsByMesh = new HashMap<>();
    }

    /**
     * This is the fixed set of extensions the loader accepts. parseExtensions matches document
     * entries against it by getExtensionName only.
     */
    public final static InnerArray<GltfExtension> SUPPORTED_EXTENSIONS;

    static {
        GltfExtension[] extensions = {
                new TextureTransformExtension(),
                new MaterialAtlasExtension(),
                new FalloffExtension(),
                new DracoMeshCompressionExtension()
        };
        // The capacity of 4 matches the four extensions in the array above.
        SUPPORTED_EXTENSIONS = new InnerArray<>(4);
        SUPPORTED_EXTENSIONS.addArray(extensions);
    }

    // ************************************************ Public methods **********************************************


    public static Vector32 parseVector3(final JsonArray array) {
        // The array must hold exactly three elements or a LoadException is thrown. Each element is
        // read with asFloat, so [1, 2.5, 0] gives (1.0, 2.5, 0.0).
        if (array.size() != 3) {
            throw new AbstractModelLoader.LoadException(GltfSceneLoader.class, "Vector size is different of 3");
        }
        return new Vector32(
                array.get(0).asFloat(),
                array.get(1).asFloat(),
                array.get(2).asFloat());
    }

    /**
     * Parse used extensions and return the array of readable ones.
     */
    public static Iterable<GltfExtension> parseExtensions(JsonObject content) {
        // Each call builds a new result. Extensions are added in the order found, used ones first,
        // then any that appear only under the required key.
        InnerArray<GltfExtension> supportedExtensions = new InnerArray<>();
        JsonValue2 usedExtension = content.find("extensionsUsed");
        // The singular key is read only when the plural key is absent, so a document holding both
        // uses the plural list.
        if (usedExtension == null) usedExtension = content.find("extensionUsed");
        if (usedExtension != null) {
            for (final JsonValue2 useExtValue : usedExtension.asArray()) {
                boolean supported = false;
                // This scan does not stop at the first match. Every entry in SUPPORTED_EXTENSIONS
                // whose name equals the document string is added.
                for (final GltfExtension extension : SUPPORTED_EXTENSIONS) {
                    if (extension.getExtensionName().equals(useExtValue.asString())) {
                        supportedExtensions.add(extension);
                        supported = true;
                    }
                }
                // An unsupported extension that is only used is logged, and loading continues.
                if (!supported) {
                    String message = new StringBuilder()
                            .append("WARNING : The parser don't support used extension : ")
                            .append(useExtValue.asString())
                            .toString();
                    AppUtils.logError(message);
                }
            }
        }
        JsonValue2 requiredExtension = content.find("extensionsRequired");
        if (requiredExtension == null) requiredExtension = content.find("extensionRequired");
        if (requiredExtension != null) {
            for (final JsonValue2 reqExtValue : requiredExtension.asArray()) {
                boolean supported = false;
                for (final GltfExtension extension : SUPPORTED_EXTENSIONS) {
                    if (extension.getExtensionName().equals(reqExtValue.asString())) {
                        // An extension listed as both used and required was already added above.
                        // This check keeps it from appearing twice.
                        if (!supportedExtensions.contains(extension)) {
                            supportedExtensions.add(extension);
                        }
                        supported = true;
                    }
                }
                // Unlike used extensions, an unsupported required extension ends the load here.
                if (!supported) {
                    String message = new StringBuilder()
                            .append("The parser don't support required extension : ")
                            .append(reqExtValue.asString())
                            .toString();
                    throw new AbstractModelLoader.LoadException(GltfSceneLoader.class, message);
                }
            }
        }
        return supportedExtensions;
    }

    /**
     * Reads the loaded content into the given model.
     *
     * @param model The read model is stored in it.
     */
    public final void loadScene(Model2 model) {

        // This call is made for its checks. It throws for an unsupported required extension before
        // materials or meshes reach the model.
        parseExtensions(content);


        // Materials are added before meshes and nodes because the node stage resolves each stored
        // material index with model.materials.get.
        model.addMaterials(registry.loadMaterials(content, key, 2));
        for (GltfMaterial material : model.materials) {
            EnumMap<MaterialUsage, GltfMaterial.MaterialValue> usages = material.properties;
            // The cast assumes any normal-texture value is a TextureProperty.
            GltfMaterial.TextureProperty bumpMap = (GltfMaterial.TextureProperty) usages.get(MaterialUsage.NORMAL_TEXTURE_USAGE);
            if (bumpMap != null) {
                // The normal texture moves to the bump usage. Because an EnumMap holds one value
                // per key, any bump texture already set on the material is replaced.
                material.properties.remove(MaterialUsage.NORMAL_TEXTURE_USAGE);
                material.properties.put(MaterialUsage.BUMP_TEXTURE_USAGE, bumpMap);
            }
        }

        /* MESH INITIALIZATION */
        JsonValue2 meshes = content.find("meshes");

        // Its state field is cast to a map from accessor index to Accessor. Both the vertex
        // attribute lookups and the index lookups below read from it.
        GlRenderState renderState = new GlRenderState(content, key);
        int meshIndex = 0;
        // Unlike meshIndex, this counter is never reset between meshes. The third primitive in the
        // file therefore gets 2 whatever mesh it belongs to, which keeps part names distinct
        // across meshes.
        int meshPartIndex = 0;
        for (JsonValue2 value : meshes.asArray()) {

            JsonObject currentMesh = value.asObject();

            // mesh part collection init
            meshPartsByMesh.put(meshIndex, new InnerArray<>());
            // A mesh without a "name" gets the fallback name "unnamed_mesh".
            String meshName = currentMesh.getString("name", "unnamed_mesh");

            Vector22 uvRealScale;
            // Only an "extra" object with a "uvRealScale" pair of exactly two numbers is accepted.
            // When "extra" is absent the scale is (0, 0).
            JsonValue2 extra = currentMesh.find("extra");
            if (extra != null) {
                JsonArray uvRealScaleJson = extra.asObject().find("uvRealScale").asArray();
                if (uvRealScaleJson.size() != 2) {
                    throw new AbstractModelLoader.LoadException(GltfSceneLoader.class, "Vector size is different of 2");
                }
                uvRealScale = new Vector22(
                        uvRealScaleJson.get(0).asFloat(),
                        uvRealScaleJson.get(1).asFloat());

            } else uvRealScale = new Vector22(0f, 0f);


            for (JsonValue2 gltfPrimitive : currentMesh.find("primitives").asArray()) {

                Mesh2 tmfMesh = new Mesh2();
                tmfMesh.name = ApiMapping.concat(meshName, meshPartIndex);

                HashMap<VertexAttribute2, Accessor> attributeBuffers = new HashMap<>();
                int totalComponentCount = 0;

                // Texture coordinates take their set number from the text after the last
                // underscore. Four other names are recognized, and any other attribute is skipped
                // without being counted in totalComponentCount.
                for (JsonObject.JsonMember attribute : gltfPrimitive.asObject().find("attributes").asObject()) {
                    VertexAttribute2 tmfAttribute = null;
                    int accIndex = attribute.value.asInt();
                    Accessor accessor = ((java.util.Map<Integer, Accessor>) renderState.state).get(accIndex);
                    if (attribute.name.startsWith("TEXCOORD_")) {
                        String setTexUnitChoice = attribute.name;
                        int i = setTexUnitChoice.lastIndexOf("_");
                        String tcIndex = "" + setTexUnitChoice.substring(i + 1);
                        // For "TEXCOORD_1" the suffix is "1" and Integer.decode gives
                        // texture-coordinate set 1.
                        tmfAttribute = VertexAttribute2.texCoords(Integer.decode(tcIndex));
                    } else {
                        switch (attribute.name) {
                            case "POSITION":
                                tmfAttribute = VertexAttribute2.position();
                                break;
                            case "COLOR_0":
                                tmfAttribute = VertexAttribute2.colorUnpacked();
                                break;
                            case "NORMAL" :
                                tmfAttribute = VertexAttribute2.normal();
                                break;
                            case "TANGENT":
                                tmfAttribute = VertexAttribute2.tangent();
                                break;
                        }
                    }
                    if (tmfAttribute != null) {
                        totalComponentCount += tmfAttribute.components;
                        attributeBuffers.put(tmfAttribute, accessor);
                    }
                }
                // The vertex count comes from whichever accessor the HashMap yields first, so
                // every attribute accessor is expected to hold the same count. A primitive with no
                // recognized attribute makes next() throw here. For example, a POSITION accessor
                // with 36 values and 3 components gives 12 vertices.
                Accessor first = attributeBuffers.entrySet().iterator().next().getValue();
                int vertexCount = first.values.size / first.componentCount;
                // With position (3), normal (3) and one texture-coordinate set (2), each vertex
                // takes 8 floats. Twelve vertices then need 96.
                float[] interleavedBuffer = new float[totalComponentCount * vertexCount];
                // The offset runs on across vertices, so the data is written vertex by vertex.
                // Within each vertex, attributes follow the HashMap's iteration order.
                int componentOffset = 0;
                for (int i = 0; i < vertexCount; i++) {
                    for (Map.Entry<VertexAttribute2, Accessor> attributeBuffer : attributeBuffers.entrySet()) {
                        Accessor buffer = attributeBuffer.getValue();
                        Number[] attributeValue = new Number[buffer.componentCount];
                        for (int c = 0; c < buffer.componentCount; c++) {
                            // The whole accessor element is read, componentCount values starting
                            // at componentCount * i. Only the attribute's own component count is
                            // copied after it.
                            attributeValue[c] = buffer.values.get(buffer.componentCount * i + c);
                        }
                        for (int c = 0; c < attributeBuffer.getKey().components; c++) {
                            // The cast requires attribute accessor values to be stored as Float.
                            interleavedBuffer[componentOffset++] = (Float) attributeValue[c];
                        }
                    }
                }

                // A primitive without "indices" gets sequential indices over its vertices.
                int indices = gltfPrimitive.asObject().getInt("indices", 0);
                Mesh2.MeshPart2 currentMeshPart = new Mesh2.MeshPart2();
                currentMeshPart.name = tmfMesh.name + "_meshpart" + meshPartIndex;
                currentMeshPart.bounds = uvRealScale;
                Mesh2.MeshPart2.PrimitiveType tmfPrimitiveType = null;
                // glTF primitive modes, triangles (4) when absent
                int mode = gltfPrimitive.asObject().getInt("mode", 4);
                // A mode outside 0 to 6 leaves the primitive type null.
                switch (mode) {
                    case 0:
                        tmfPrimitiveType = Mesh2.MeshPart2.PrimitiveType.POINT;
                        break;
                    case 1:
                        tmfPrimitiveType = Mesh2.MeshPart2.PrimitiveType.LINE;
                        break;
                    case 2:
                        tmfPrimitiveType = Mesh2.MeshPart2.PrimitiveType.LINE_LOOP;
                        break;
                    case 3:
                        tmfPrimitiveType = Mesh2.MeshPart2.PrimitiveType.LINE_STRIP;
                        break;
                    case 4:
                        tmfPrimitiveType = Mesh2.MeshPart2.PrimitiveType.TRIANGLE;
                        break;
                    case 5:
                        tmfPrimitiveType = Mesh2.MeshPart2.PrimitiveType.TRIANGLE_STRIP;
                        break;
                    case 6:
                        tmfPrimitiveType = Mesh2.MeshPart2.PrimitiveType.TRIANGLE_FAN;
                        break;
                }
                currentMeshPart.primitiveType = tmfPrimitiveType;

                if (gltfPrimitive.asObject().find("indices") != null) {
                    Accessor indicesAccessor = ((java.util.Map<Integer, Accessor>) renderState.state).get(indices);
                    currentMeshPart.indices = new int[indicesAccessor.values.size];
                    for (int k = 0; k < indicesAccessor.values.size; k++) {
                        // Index accessor values are expected to be Integer objects. They are
                        // copied one by one into a new int array.
                        currentMeshPart.indices[k] = (Integer) indicesAccessor.values.get(k);
                    }
                } else {
                    // Without an index accessor, 12 vertices give the indices 0 through 11.
                    currentMeshPart.indices = new int[vertexCount];
                    for (int k = 0; k < vertexCount; k++) {
                        currentMeshPart.indices[k] = k;
                    }
                }

                // Parts are appended in primitive order, so a part's position in this list matches
                // its primitive's position in the mesh.
                meshPartsByMesh.get(meshIndex).add(currentMeshPart);
                JsonValue2 material = gltfPrimitive.asObject().find("material");
                if (material != null) {
                    materialIndexByPart.put(currentMeshPart, material.asInt());
                }

                // close submesh and inject
                tmfMesh.attributes = attributeBuffers.keySet().toArray(new VertexAttribute2[0]);
                tmfMesh.vertices = interleavedBuffer;
                tmfMesh.parts = new InnerArray<>();
                tmfMesh.parts.add(currentMeshPart);

                // Each primitive becomes a separate Mesh2 with a single part. A glTF mesh with
                // three primitives adds three meshes to the model.
                model.addMesh(tmfMesh);
                meshPartIndex++;

            }
            meshIndex++;
        }
        JsonValue2 nodes = content.find("nodes");
        InnerArray<Node2> parsedNodes = new InnerArray<>();
        int nodeIndex = 0;
        for (JsonValue2 node : nodes.asArray()) {

            Node2 tmfNode = new Node2();
            JsonObject nodeObject = node.asObject();
            // If the model key's name were "scene", an unnamed fourth node would get the id
            // "scene_node_3".
            String nodeDefaultID = model.key.name + "_node_" + nodeIndex;
            tmfNode.id = nodeObject.getString("name", nodeDefaultID);

            // Check matrix usage
            JsonValue2 matrixValue = node.asObject().find("matrix");
            // When a node has a "matrix", its "translation", "rotation" and "scale" fields are not
            // read. Its transform is split into the node's translation, rotation and scale
            // instead.
            if (matrixValue != null) {
                float[] matrixArray = new float[16];
                for (int k = 0; k < 16; ++k) {
                    matrixArray[k] = ModelHelpers.readFloat(matrixValue, k);
                }
                Matrix42 gltfLocalTransform = new Matrix42(matrixArray);
                gltfLocalTransform.getTranslation(tmfNode.translation);
                gltfLocalTransform.getRotation(tmfNode.rotation, true);
                gltfLocalTransform.getScale(tmfNode.scale);
            } else {
                // Position
                JsonValue2 positionArray = node.asObject().find("translation");
                if (positionArray != null) {
                    tmfNode.translation.cpy(parseVector3(positionArray.asArray()));
                }
                // Rotation
                JsonValue2 rotationArray = node.asObject().find("rotation");
                if (rotationArray != null) {
                    Quaternion2 rotation = tmfNode.rotation;
                    JsonArray array = rotationArray.asArray();
                    // A "rotation" must hold exactly four numbers.
                    if (array.size() != 4) {
                        throw new AbstractModelLoader.LoadException(GltfSceneLoader.class, "Vector size is different of 4");
                    }
                    rotation.set(new Quaternion2(
                            array.get(0).asFloat(),
                            array.get(1).asFloat(),
                            array.get(2).asFloat(),
                            array.get(3).asFloat()));
                }
                // Scale
                JsonValue2 scaleArray = node.asObject().find("scale");
                if (scaleArray != null) {
                    tmfNode.scale.cpy(parseVector3(scaleArray.asArray()));
                }
            }

            JsonValue2 mesh = node.asObject().find("mesh");
            if (mesh != null) {
                // The node gets one part per primitive of its referenced mesh. That part links to
                // the mesh by the part's name and to the material by the first name of that
                // material.
                for (Mesh2.MeshPart2 meshPart : meshPartsByMesh.get(mesh.asInt())) {
                    Node2.NodePart2 nodePart = new Node2.NodePart2();
                    nodePart.meshId = meshPart.name;
                    if (materialIndexByPart.containsKey(meshPart)) {
                        int materialIndex = materialIndexByPart.get(meshPart);
                        nodePart.materialId = model.materials.get(materialIndex).names.get(0);
                    } else nodePart.materialId = "default_material";
                    tmfNode.parts.add(nodePart);
                }
            }

            // parsedNodes keeps glTF node order, so the indices in "children" can be used directly
            // to look up child nodes.
            parsedNodes.add(tmfNode);
            nodeIndex++;
        }
        // Roots start as every node, and each node named as a child is removed below. For nodes
        // where node 0 lists children [1, 2], only node 0 stays a root.
        InnerArray<Node2> roots = new InnerArray<>(parsedNodes);

        /* NODES BUILDING */
        for (int nodeNumber = 0; nodeNumber < nodes.asArray().size(); nodeNumber++) {
            JsonValue2 childrenArray = nodes.asArray().get(nodeNumber).asObject().find("children");
            if (childrenArray != null) {
                int childrenCount = childrenArray.asArray().size();
                int[] children = new int[childrenCount];
                for (int k = 0; k < childrenCount; k++) {
                    children[k] = childrenArray.asArray().get(k).asInt();
                }

                Node2 currentNode = parsedNodes.get(nodeNumber);
                for (int k = 0; k < childrenCount; k++) {
                    currentNode.children.add(parsedNodes.get(children[k]));
                    roots.remove(parsedNodes.get(children[k]));
                }
            }
        }

        // Assets from any other generator get their root scale and root translations multiplied by 1000.

        String generator = content.find("asset").asObject().getString("generator", "");

        // Unless the generator string contains the marker checked here, root scales and root
        // translations are multiplied by 1000. A translation of 0.5 becomes 500, and
        // a root scale of 1 becomes 1000.
        if (!generator.contains("ExampleVendor")) {
            // Only root nodes are changed here.
            for (Node2 node : roots) {
                node.scale.scale(1000f);
            }
            for (Node2 node : roots) {
                // Root translations are scaled here, since a node's scale does not change
                // its own translation. Children get it through the root's scale.
                node.translation.scale(1000f);
            }
        }

        // Only roots are added to the model. Every other node is reached through its parent's
        // children list.
        for (Node2 root : roots) {
            model.addNode(root);
        }

    }

}
