/*
 * Loads a model whose JSON lists nodes, geometries, buffers and vertex layouts by integer index,
 * with indices and vertices read from binaries obtained through key. load reads the optional
 * header into the major version, length unit and up axis, stores the binary URIs on key, then
 * builds a Mesh2 for every geometry of every Mesh3D node, adds it to the model and records the
 * node's meshes in meshesByNode before calling super.load. parseRootNode reads unit, upVector and
 * meshesByNode, which load sets before super.load. It builds the Node3D tree with buildNode, which
 * scales translations to millimetres and gives mesh children node parts through addMesh and
 * addMeshParts, then rotates the root so the file's up axis becomes +Y.
 */
package gltf.loader;

import app.gltf.MaterialLoader;
import app.json2.JsonArray;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import app.math.vector.Vector32;
import collection.InnerArray;
import app.model.loader.AbstractModelLoader.LoadException;
import model.Mesh2;
import model.Model2;
import model.Node2;
import model.VertexAttribute2;
import app.math.quaternion.Quaternion2;
import source.ModelData;
import app.util.ApiMapping;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ModelLoader
        extends BaseModelLoader {

    /**
     * Keyed by a node's position in the nodes array, counting every node and not only meshes, and
     * holding one Mesh2 per entry of that node's geometries list, in list order; buildNode looks
     * meshes up by child index.
     */
    public final HashMap<Integer, InnerArray<Mesh2>> meshesByNode = new HashMap<>();

    /**
     * Without a header both fields take the header defaults: millimetres and Z-up.
     */
    public LengthUnit unit;
    public Vector32   upVector;


    public ModelLoader(MaterialLoader<ModelData, JsonObject> registry, ModelData key, JsonObject content) {
        super(registry, key, content);
    }



    @Override
    public final void load(Model2 model) {

        // The header is optional; when it is absent the else branch below sets the defaults.
        JsonValue2 headerValue = content.find("header");
        JsonObject header = headerValue != null ? headerValue.asObject() : null;

        if (header != null) {

            {
                // Only a major version is read; minor is always 0 for this format.
                model.major = header.getInt("version", 0);
                model.minor = 0;
            }

            {
                LengthUnit unit;
                // A header without a unit key counts as millimetres; any unit other than m, mm or
                // inch throws LoadException.
                switch (header.getString("unit", "mm")) {
                    case "m":    unit = LengthUnit.METER;    break;
                    case "mm":   unit = LengthUnit.MILIMETER; break;
                    case "inch": unit = LengthUnit.INCH;     break;

                    default:
                        throw new LoadException(ModelLoader.class, "Unknown model unit : \"" + header.getString("unit", "") + "\"");
                }

                this.unit = unit;
            }

            {
                Vector32 v = new Vector32(0, 0, 0);
                // A header without upAxis counts as Z-up; an axis other than X, Y or Z throws
                // LoadException.
                switch (header.getString("upAxis", "Z")) {
                    case "X": v.cpy(Vector32.UNIT_X); break;
                    case "Y": v.cpy(Vector32.UNIT_Y); break;
                    case "Z": v.cpy(Vector32.UNIT_Z); break;

                    default:
                        throw new LoadException(ModelLoader.class, "Unknown Up vector type in header \"" + header.getString("upAxis", "") + "\"");
                }

                this.upVector = v;
            }

        }
        else {
            this.unit = LengthUnit.MILIMETER;
            this.upVector = new Vector32(0, 0, 0);
            this.upVector.cpy(Vector32.UNIT_Z);
        }


        {
            // key.binaryUris is replaced on every load, holding one uri per binaries entry in
            // order ("" when an entry has no uri), or an empty list when binaries is null.
            InnerArray<String> binaryUris = new InnerArray<>();

            JsonArray binaries = content.find("binaries").asArray();

            if (binaries != null) {

                for (JsonValue2 binary : binaries) {

                    try {
                        String uri = binary.asObject().getString("uri", "");
                        binaryUris.add(uri);
                    }
                    catch (IllegalArgumentException exception) {
                        // Rethrown with the offending entry in the message and the original
                        // exception as the cause.
                        throw new IllegalArgumentException("Binary " + binary.toString() + " exception with :", exception);
                    }

                }
            }

            key.binaryUris = binaryUris;
        }



        {
            JsonValue2 nodes = content.find("nodes");


            {

                // index advances for every node, mesh or not, so it equals the node's position and
                // matches the child indices used later in buildNode.
                int index = 0;

                for (JsonValue2 v : nodes.asArray()) {

                    JsonObject json = v.asObject();

                    // Only Mesh3D nodes produce meshes; each integer in their geometries list is a
                    // position in the top-level geometries array.
                    if (json.getString("type", "").equals("Mesh3D")) {
                        InnerArray<Integer> geo = new InnerArray<>();

                        JsonArray geometries = json.find("geometries").asArray();

                        for (JsonValue2 geometry : geometries) {
                            geo.add(geometry.asInt());
                        }

                        {
                            // The node's own material, if set, applies to every part. Otherwise
                            // the first drawing group that names a material sets this variable,
                            // and because it is declared outside the geometry loop, that material
                            // then also applies to every later group and geometry of the same
                            // node.
                            JsonValue2 material = json.find("material");

                            JsonArray geometryList = content.find("geometries").asArray();

                            InnerArray<Mesh2> meshes = new InnerArray<>();

                            for (Integer elem : geo) {
                                JsonObject geom = geometryList.get(elem).asObject();

                                Mesh2 mesh = new Mesh2();

                                // Every geometry of one node gets the same name: the node's name,
                                // or "mesh" plus the node index, e.g. "mesh3".
                                mesh.name = json.getString("name", "mesh" + index);

                                mesh.vertices = new float[0];

                                InnerArray<VertexAttribute2> attributes = new InnerArray<>();

                                // Stays null when there is no index buffer. The drawing groups
                                // then get sequential indices.
                                int[] indices = null;

                                {
                                    JsonValue2 index_buffer = geom.find("indexBuffer");

                                    if (index_buffer != null) {

                                        // The geometry's indexBuffer is a position in the
                                        // top-level buffers array, whose entry gives the binary
                                        // number and the byte range to read.
                                        JsonObject buffer = content.find("buffers").asArray().get(geom.getInt("indexBuffer", 0)).asObject();

                                        int binary     = buffer.getInt("binary", 0);
                                        int byteOffset = buffer.getInt("byteOffset", 0);
                                        int byteLength = buffer.getInt("byteLength", 0);


                                        try {
                                            indices = readIndices(key.getBinary(binary), byteOffset, byteLength, buffer);
                                        }
                                        catch (IOException e) {
                                            e.printStackTrace();
                                            // The stack trace is printed and the failure rethrown
                                            // as LoadException, so loading stops at the first
                                            // unreadable index buffer.
                                            throw new LoadException(ModelLoader.class, "Cannot read index buffer : " + e.getMessage());
                                        }

                                    }
                                }

                                {
                                    JsonArray drawingGroups = geom.find("drawingGroups").asArray();

                                    // One MeshPart2 is built per drawing group, in order.
                                    mesh.parts = new InnerArray<>(drawingGroups.size());

                                    int idGroup = 0;
                                    for (JsonValue2 group : drawingGroups) {

                                        Mesh2.MeshPart2 part = new Mesh2.MeshPart2();

                                        {
                                            Mesh2.MeshPart2.PrimitiveType type;

                                            // Mode defaults to TRIANGLES; a mode other than
                                            // TRIANGLES, LINES or POINTS throws, with
                                            // AbstractLoader.class as the context.
                                            switch (group.asObject().getString("mode", "TRIANGLES")) {
                                                case "TRIANGLES": type = Mesh2.MeshPart2.PrimitiveType.TRIANGLE; break;
                                                case "LINES":     type = Mesh2.MeshPart2.PrimitiveType.LINE;     break;
                                                case "POINTS":    type = Mesh2.MeshPart2.PrimitiveType.POINT;    break;

                                                default:
                                                    throw new LoadException(AbstractLoader.class, "Unknow primitive type \"" + group.asObject().getString("mode", "") + "\"");
                                            }

                                            part.primitiveType = type;
                                        }

                                        // start and count select a slice of the shared index
                                        // array, so start 6 and count 3 copy indices[6], [7] and
                                        // [8]. Without an index buffer start is ignored and the
                                        // part gets 0, 1, 2 for count 3, so every group counts
                                        // from the first vertex.
                                        int start = group.asObject().getInt("start", 0);
                                        int count = group.asObject().getInt("count", 0);

                                        part.indices = new int[count];

                                        if (indices != null) {
                                            System.arraycopy(indices, start, part.indices, 0, count);
                                        }
                                        else {
                                            for (int i = 0; i < count; ++i) {
                                                part.indices[i] = i;
                                            }
                                        }

                                        if (material == null) {
                                            material = group.asObject().find("material");
                                        }

                                        // Part names: a material named Steel at position 2 gives
                                        // "Steel-2", an unnamed one gives "material-2", and with
                                        // no material the name is the mesh name plus the 1-based
                                        // group number, e.g. "mesh3/part1".
                                        if (material != null) {
                                            part.name = content.find("materials").asArray().get(material.asInt()).asObject().getString("name", null);
                                            if (part.name != null) {
                                                part.name = part.name + "-" + material.asInt();
                                            }
                                            else {
                                                part.name = "material-" + material.asInt();
                                            }
                                        }
                                        else {
                                            part.name = mesh.name + "/" + "part" + (idGroup + 1);
                                        }

                                        mesh.parts.add(part);

                                        ++idGroup;
                                    }
                                }


                                {
                                    // vertexLayout picks an entry of vertexLayouts, itself a list
                                    // of attribute lists; the lists are concatenated in order with
                                    // empty ones skipped, and that order sets the float layout of
                                    // each vertex.
                                    int idLayout = geom.getInt("vertexLayout", 0);

                                    JsonArray vertexLayoutList = content.find("vertexLayouts").asArray().get(idLayout).asArray();

                                    for (JsonValue2 layout : vertexLayoutList) {
                                        JsonArray vertexLayout = layout.asArray();

                                        if (vertexLayout.values.isEmpty()) {
                                            continue;
                                        }

                                        for (int i = 0; i < layout.asArray().size(); ++i) {

                                            VertexAttribute2 attribute;

                                            // An attribute name outside this set throws
                                            // LoadException.
                                            switch (layout.asArray().get(i).asObject().getString("attribute", "")) {
                                                case "POSITION":    attribute = VertexAttribute2.position();      break;
                                                case "NORMAL":      attribute = VertexAttribute2.normal();        break;
                                                case "BINORMAL":    attribute = VertexAttribute2.binormal();      break;
                                                case "TANGENT":     attribute = VertexAttribute2.tangent();       break;
                                                case "COLOR":       attribute = VertexAttribute2.colorUnpacked(); break;
                                                case "TEX_COORD_0": attribute = VertexAttribute2.texCoords(0);    break;
                                                case "TEX_COORD_1": attribute = VertexAttribute2.texCoords(1);    break;

                                                default:
                                                    throw new LoadException(ModelLoader.class, "Unknow vertex attribute type \"" + layout.asArray().get(i).asObject().getString("attribute", "") + "\"");
                                            }

                                            attributes.add(attribute);
                                        }
                                    }


                                    mesh.attributes = new VertexAttribute2[attributes.size];
                                    attributes.toArray(mesh.attributes);
                                }


                                {

                                    // Computes the float offsets of the two texture coordinate
                                    // sets within one vertex: uv0Index grows for every attribute
                                    // except the first set, and uv1Index for every attribute
                                    // except the second, so each holds its set's offset when that
                                    // set is reached, while -1 marks an absent set. Position 3,
                                    // texCoords(0) 2 and texCoords(1) 2 give uv0IndexOut 3,
                                    // uv1IndexOut 5 and numComponent 7.
                                    int uv0Index    = 0;
                                    int uv1Index    = 0;
                                    int numComponent = 0;
                                    int uv0IndexOut = -1;
                                    int uv1IndexOut = -1;

                                    for (int i = 0; i < mesh.attributes.length; i++) {

                                        VertexAttribute2 attribute = mesh.attributes[i];

                                        // Usage 16 marks the texture coordinate attributes
                                        if (attribute.usage != 16) {
                                            uv0Index += attribute.components;
                                            uv1Index += attribute.components;
                                        }
                                        else {

                                            if (attribute.index == 0) {
                                                uv1Index  += attribute.components;
                                                uv0IndexOut = uv0Index;
                                            }
                                            else {
                                                uv0Index  += attribute.components;
                                                uv1IndexOut = uv1Index;
                                            }



                                        }

                                        numComponent += attribute.components;

                                    }


                                    // Each entry is a position in the top-level buffers array; its
                                    // floats are read with the offsets, numComponent and the
                                    // length unit, then appended to the mesh in list order.
                                    for (JsonValue2 buffer : geom.find("vertexBuffers").asArray()) {
                                        int idBuffer = buffer.asInt();

                                        JsonObject vertexBuffers = content.find("buffers").asArray().get(idBuffer).asObject();

                                        int binary     = vertexBuffers.getInt("binary", 0);
                                        int byteOffset = vertexBuffers.getInt("byteOffset", 0);
                                        int byteLength = vertexBuffers.getInt("byteLength", 0);

                                        float[] tmp;

                                        try {
                                            tmp = readFloats(key.getBinary(binary), byteOffset, byteLength, uv0IndexOut, uv1IndexOut, numComponent, unit);

                                        }
                                        catch (IOException e) {
                                            tmp = null;
                                            e.printStackTrace();
                                            throw new LoadException(ModelLoader.class, "Cannot read vertex buffer : " + e.getMessage());
                                        }

                                        appendVertices(tmp, mesh);
                                    }

                                }


                                // The mesh goes both into the model and into this node's list for
                                // meshesByNode.
                                model.addMesh(mesh);

                                meshes.add(mesh);
                            }


                            meshesByNode.put(index, meshes);

                        }
                    }


                    ++index;
                }

            }
        }

        // Runs only after every Mesh3D node's meshes exist and unit and upVector are set.
        super.load(model);
    }


    /**
     * Left empty because meshes are built in load from the Mesh3D nodes rather than per entry.
     */
    @Override
    public final void parseModel(Model2 model, JsonObject json, Node2 node) {}



    @Override
    public final void parseRootNode(Model2 model) {
        JsonArray    nodes    = content.find("nodes").asArray();
        JsonObject   rootNode;

        // root is a position in nodes, defaulting to 0.
        int rootIndex = content.getInt("root", 0);

        if (nodes != null) {

            rootNode = nodes.get(rootIndex).asObject();

            // Only a Node3D root is built; a root of any other type adds no node to the model.
            if (rootNode.getString("type", "").equals("Node3D")) {

                Node2 n = buildNode(rootNode, content, unit, meshesByNode);

                // Rotates the file's up axis onto +Y, so Z-up content ends up Y-up. upVector is
                // Z when there was no header.
                n.rotation.set(new Quaternion2().setFromCross(upVector, Vector32.UNIT_Y));

                model.addNode(n);
            }
        }
    }

    /**
     * Adds a node part for each part of the mesh, named after that part.
     *
     * @param n the node wrapper around the mesh
     * @param mesh the Mesh to add the meshParts from
     */
    public final void addMeshParts(Node2 n, Mesh2 mesh) {

        final String meshId = mesh.name;


        if (!mesh.parts.isEmpty()) {

            for (Mesh2.MeshPart2 part : mesh.parts) {
                Node2.NodePart2 nodePart = new Node2.NodePart2();
                // Both ids take the part name given in load, e.g. "Steel-2", so parts sharing a
                // material yield node parts with identical ids.
                nodePart.materialId = nodePart.meshId = part.name;
                n.parts.add(nodePart);
            }

        }

    }

    public final void addMesh(Node2 parent, InnerArray<Mesh2> meshes) {

        // Children are named after the parent, so parent "arm" gets "arm/nodeMesh0",
        // "arm/nodeMesh1" and so on; a single mesh puts its parts straight onto parent.
        if (meshes.size > 1) {
            // Several meshes: each one goes into a child node of its own
            int idMesh = 0;
            for (Mesh2 mesh : meshes) {
                String id = parent.id + "/" + "nodeMesh" + idMesh++;
                Node2 child = new Node2();
                child.id = id;
                addMeshParts(child, mesh);
                parent.children.add(child);
            }
        }
        else {

            addMeshParts(parent, meshes.get(0));

        }
    }

    /**
     * Builds a node and, recursively, its Node3D descendants, using the unit and meshesByid passed
     * in rather than reading the fields.
     */
    public final Node2 buildNode(JsonObject json, JsonObject root, LengthUnit unit, Map<Integer, InnerArray<Mesh2>> meshesByid) {

        Node2 node = new Node2();

        node.id = json.getString("name", "NoName");

        applyNodeMatrix(node, json);

        // The node matrix is applied first, then the translation is converted to millimetres:
        // (0.5, 0, 0) in metres becomes (500, 0, 0), 1 inch becomes 25.4, and millimetre files
        // keep their values.
        switch (unit) {
            case METER: {
                node.translation.scale(1000);
                break;
            }
            case INCH: {
                node.translation.scale(25.4f);
                break;
            }

            default: {
                break;
            }
        }

        {

            JsonValue2 childrenValue = json.find("children");
            JsonArray children      = childrenValue != null ? childrenValue.asArray() : null;

            if (children != null) {

                // With more than one child, each mesh child is wrapped in its own node named
                // "nodeMesh" plus its node index; with exactly one child, its meshes go straight
                // onto this node.
                final boolean matching = children.size() > 1;

                for (JsonValue2 child : children) {

                    // Each child is a position in the nodes array; a Node3D child recurses, and
                    // any other type is taken as a mesh node whose meshes are fetched by that same
                    // position from meshesByid.
                    JsonObject n = root.find("nodes").asArray().get(child.asInt()).asObject();


                    if (n.getString("type", "").equals("Node3D") ) {
                        Node2 childNode = buildNode(n, root, unit, meshesByid);
                        node.children    .add(childNode);
                    }else{
                        // Node that carries a reference to a mesh
                        int id = child.asInt();

                        InnerArray<Mesh2> mesh = meshesByid.get(id);


                        if (matching) {
                            final String meshNodeName = ApiMapping.concat("nodeMesh", id);

                            Node2 childNode = new Node2();
                            childNode.id = meshNodeName;

                            addMesh(childNode, mesh);

                            node.children.add(childNode);
                        }else{
                            addMesh(node, mesh);
                        }

                    }
                }
            }
        }

        return node;
    }


}
