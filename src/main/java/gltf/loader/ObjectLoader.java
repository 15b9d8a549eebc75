/*
 * Builds meshes from a JSON description whose geometries, vertex buffers and index buffers are
 * objects keyed by string ids. parseModel follows the entry's geometry id to its vertex buffer and
 * translates that buffer's format bits into the bit layout that AttributeFormat and the offset
 * computation expect. It then sets the mesh attributes, adjusts the material, appends the vertex
 * floats, and adds parts sequentially or once per listed index buffer. The mesh is named after its
 * geometry id, the raw material id names both the material and the parts, and parseNode takes the
 * node id from uuid.
 */
package gltf.loader;

import app.gltf.MaterialLoader;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import collection.InnerArray;
import model.Mesh2;
import model.Model2;
import model.Node2;
import source.ModelData;

import java.util.HashMap;

public final class ObjectLoader
        extends BaseModelLoader {


    public ObjectLoader(MaterialLoader registry, ModelData key, JsonObject content) {
        super(registry, key, content);
    }



    @Override
    public final void parseModel(Model2 model, JsonObject json, Node2 node) {
        final String geometryId = json.getString("geometry", "");

        // The geometry id is a key in the geometries object, and the geometry's vertexBuffer is a
        // key in the vertexBuffers object.
        JsonObject jsonGeometry = content.find("geometries").asObject().find(geometryId).asObject();

        Mesh2 mesh = new Mesh2();

        mesh.name = geometryId;

        mesh.vertices = new float[0];

        final String materialId = json.getString("material", "");

        final String bufferId = jsonGeometry.getString("vertexBuffer", "");

        JsonObject jsonVertex = content.find("vertexBuffers").asObject().find(bufferId).asObject();


        int format = jsonVertex.getInt("format", 0);

        // Format 0x16 has bits 0x10, 0x4 and 0x2 set, giving vaoFormat 7, which
        // attributesFromFormat turns into position, normal and texCoords(0); bit 0x1 maps to the
        // second texture coordinate set.
        int vaoFormat = 0;

        // Map the vertex buffer format bits onto the attribute format bits
        if ((format & 0x10) == 0x10) {
            vaoFormat |= 1;
        }

        if ((format & 0x4) == 0x4) {
            vaoFormat |= 2;
        }

        if ((format & 0x2) == 0x2) {
            vaoFormat |= 4;
        }

        if ((format & 0x1) == 0x1) {
            vaoFormat |= 8;
        }



        HashMap<String, Integer> out = computeAttributeOffsets(vaoFormat, mesh);


        // Attributes come from the same remapped format as the offsets, so both follow the order
        // position, normal, first and second texture coordinates.
        mesh.attributes = MeshLoader.AttributeFormat.attributesFromFormat(vaoFormat);



        // Unlike MeshLoader, the material id is passed as it is, without a "material-" prefix.
        fixMaterialSides(materialId, model, out);


        appendVertices(readFloatAccessor(jsonVertex, out.get("uv0Index"), out.get("uv1Index"), out.get("numComponent")), mesh);



        JsonValue2 indexBuffers = jsonGeometry.find("indexBuffers");


        if (indexBuffers == null) {
            // No index buffer: the vertices are read sequentially
            addSequentialPrimitive(mesh, node, materialId, materialId, model, out.get("numComponent"));
        }
        else {

            // Read the index buffers

            mesh.parts = new InnerArray<>(indexBuffers.asArray().size());

            for (JsonValue2 index : indexBuffers.asArray()) {

                // Each entry is a string key into the top-level indexBuffers object; every listed
                // buffer adds one triangle part named after the material id.
                String idIndexBuffers = index.asString();


                JsonObject jsonIndexBuffer = content.find("indexBuffers").asObject().find(idIndexBuffers).asObject();

                addTrianglePrimitive(mesh, node, jsonIndexBuffer, materialId, materialId, model);
            }
        }


        model.addMesh(mesh);
    }



    @Override
    public final Node2 parseNode(JsonObject json, Model2 model) {
        Node2 node = super.parseNode(json, model);

        // The node id is the entry's uuid, "" when absent, replacing what super.parseNode set.
        node.id = json.getString("uuid", "");

        return node;
    }

}
