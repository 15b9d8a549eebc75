/*
 * Builds meshes from a JSON description whose geometries, vertex buffers and index buffers are
 * arrays addressed by integer index. parseModel resolves an entry's geometry and its vertex
 * buffer, derives float offsets from the buffer's format, adjusts the material, appends the vertex
 * floats and then creates parts either sequentially or once per listed index buffer, before adding
 * the mesh to the model. Mesh, material and part names are built from the geometry and material
 * indices. AttributeFormat turns the same format bit flags into an ordered attribute list.
 */
package gltf.loader;

import app.gltf.MaterialLoader;
import app.json2.JsonArray;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import collection.InnerArray;
import model.Mesh2;
import model.Model2;
import model.Node2;
import model.VertexAttribute2;
import source.ModelData;
import app.util.ApiMapping;

import java.util.HashMap;

public final class MeshLoader
        extends BaseModelLoader {


    public MeshLoader(MaterialLoader registry, ModelData key, JsonObject content) {
        super(registry, key, content);
    }


    @Override
    public final void parseModel(Model2 model, JsonObject json, Node2 node) {

        // Mesh ID en index
        int geometryId = json.getInt("geometry", 0);

        // Material index
        int materialId = json.getInt("material", 0);

        JsonArray jsonGeometry = content.find("geometries").asArray();

        // Both indices default to 0 when the entry omits them, and the geometry index selects by
        // position in the top-level geometries array.
        JsonObject geometry = jsonGeometry.get(geometryId).asObject();

        Mesh2 mesh = new Mesh2();

        mesh.name =  ApiMapping.concat("mesh-", geometryId);

        // Starts empty; appendVertices receives the floats read from the vertex buffer below.
        mesh.vertices = new float[0];

        // Récuperer l'index de vertex
        int vertexBuffer = geometry.getInt("vertexBuffer", 0);


        JsonObject jsonVertex = content.find("vertexBuffers").asArray().get(vertexBuffer).asObject();


        int format = jsonVertex.getInt("format", 0);

        // out carries uv0Index, uv1Index and numComponent, which the following calls read by name;
        // the material is adjusted before any vertex data is read.
        HashMap<String, Integer> out = computeAttributeOffsets(format, mesh);


        fixMaterialSides("material-" + materialId, model, out);


        appendVertices(readFloatAccessor(jsonVertex, out.get("uv0Index"), out.get("uv1Index"), out.get("numComponent")), mesh);


        // Without indexBuffers the vertices are taken in order as one part.
        JsonValue2 indexBuffers = geometry.find("indexBuffers");

        if (indexBuffers == null) {
            // Does not possess index --> Sequential parsing
            addSequentialPrimitive(mesh, node, ApiMapping.concat("material-", materialId), ApiMapping.concat("meshpart-", materialId), model, out.get("numComponent"));
        }else{



            // Read the index buffers
            mesh.parts = new InnerArray<>(indexBuffers.asArray().size());

            for (int e = 0; e < indexBuffers.asArray().size(); e++) {

                // Each entry is an integer position in the top-level indexBuffers array, and every
                // listed buffer adds one triangle part under the same material and part name.
                int idIndexBuffers = indexBuffers.asArray().get(e).asInt();

                JsonObject jsonIndexBuffer = content.find("indexBuffers").asArray().get(idIndexBuffers).asObject();

                addTrianglePrimitive(mesh, node, jsonIndexBuffer, ApiMapping.concat("material-", materialId), ApiMapping.concat("meshpart-", materialId), model);
            }


        }


        model.addMesh(mesh);
    }

    @Override
    public final Node2 parseNode(JsonObject json, Model2 model) {
        Node2 node = super.parseNode(json, model);

        // The node id is the entry's name, or "NoName" when absent, replacing whatever
        // super.parseNode set.
        node.id = json.getString("name", "NoName");
        return node;
    }




    public static final class AttributeFormat {

        /**
         * Bits are tested in a fixed order, so set bits always yield position, normal, first and
         * second texture coordinates in that order; format 0x5 gives position then texCoords(0),
         * and format 0 gives an empty array.
         */
        public static VertexAttribute2[] attributesFromFormat(int format) {

            InnerArray<VertexAttribute2> attributes = new InnerArray<>();

            if ((format & 0x1) == 0x1) {
                attributes.add(VertexAttribute2.position());
            }

            if ((format & 0x2) == 0x2) {
                attributes.add(VertexAttribute2.normal());
            }

            if ((format & 0x4) == 0x4) {
                attributes.add(VertexAttribute2.texCoords(0));
            }

            if ((format & 0x8) == 0x8) {
                attributes.add(VertexAttribute2.texCoords(1));
            }



            VertexAttribute2[] attr = new VertexAttribute2[attributes.size];

            attributes.toArray(attr);

            return attr;
        }
    }

}
