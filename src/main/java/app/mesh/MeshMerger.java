package app.mesh;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import app.asset2.AssetKey;

import app.material.NamedMaterial;

import app.scene.factory.GroupFactory;

import collection.InnerArray;

import math.Matrix42;

import render.model.ModelInstanceWrapper;
import render.model.ModelSource;

import render2.Renderer;

import scene.node.Node2;

import java.util.HashMap;
import java.util.Map;

import app.util.Alphabet;

/**
 * GPU mesh merging. Merges mesh parts that share the same material into fewer meshes, baking each part's transform into its vertices.
 */
public final class MeshMerger implements GroupFactory {

    // region NESTED

    /** Pairs a mesh part with its scene graph transform matrix. */
    public static final class MeshPartEntry {

        /** The GPU mesh part to merge. */
        public final MeshPart meshPart;
        /** Scene graph transform matrix. */
        public final Matrix4 transform;

        public MeshPartEntry(MeshPart meshPart, Matrix4 transform) {
            this.meshPart = meshPart;
            // The matrix is copied, so the shared scratch matrix passed in by collectNodeParts can
            // be overwritten for the next part.
            this.transform = new Matrix4();
            this.transform.set(transform);
        }
    }

    // endregion NESTED


    /**
     * Groups mesh parts by material, then merges the parts of each material group into as few meshes as the 16-bit index range allows.
     *
     * @return a new {@link ModelSource} containing the merged model
     */
    @Override
    public Renderer create(Iterable<Node2> componentNodes, Matrix42 ctm) {
        var meshParts = new HashMap<NamedMaterial, InnerArray<MeshPartEntry>>();
        var tmpTransform = new Matrix4(); // Reused each iteration to avoid per-node allocation.

        // region COLLECT — group mesh parts by material.

        for (Node2 componentNode : componentNodes) {
            var modelInstanceWrapper = (ModelInstanceWrapper) componentNode;
            for (var node : modelInstanceWrapper.instance.nodes) {
                // Compose the world transform: parent CTM * model transform * node global transform.
                tmpTransform.set(ctm.values);
                tmpTransform.mul(modelInstanceWrapper.instance.transform);
                // The accumulated matrix is copied per part inside MeshPartEntry, so reusing
                // tmpTransform on the next node leaves collected entries unchanged.
                collectNodeParts(node, tmpTransform, meshParts);
            }
        }

        // endregion COLLECT

        // region MERGE — build a single model from grouped mesh parts.

        var resultModel = new Model();
        var nodePartMeshes = new InnerArray<Mesh>();

        // Each material group yields one or more merged meshes, depending on its vertex total.
        for (var nodePartEntry : meshParts.entrySet()) {
            var nodeParts = nodePartEntry.getValue();
            int sizeNodeParts = nodeParts.size;

            // The list is reused across materials, so it must be cleared before this group's
            // meshes are added.
            nodePartMeshes.clear();

            int mergeStart = 0;
            int mergeCount = 0;
            int totalVertices = 0;

            // Batch mesh parts to stay under the 16-bit index limit (32 767 vertices per mesh).
            for (var k = 0 ; k < sizeNodeParts ; k++) {
                // Example: parts with 20000, 15000 and 10000 vertices. The second part makes the
                // total 35000, so part 0 is merged alone. Parts 1 and 2, totalling 25000, form the
                // final batch.
                int meshNumVertices = nodeParts.get(k).meshPart.mesh.getNumVertices();
                totalVertices += meshNumVertices;
                // Indices are stored as signed shorts with a per-batch vertex offset added, so a
                // batch must stay within 32767 vertices.
                if (totalVertices > 32767) {
                    var vertices = mergeMeshes(nodeParts, mergeStart, mergeCount);
                    nodePartMeshes.add(vertices);
                    mergeStart = mergeStart + mergeCount;
                    totalVertices = meshNumVertices;
                    mergeCount = 1;
                } else {
                    mergeCount++;
                }
            }

            // The final batch is never flushed inside the loop, so it is always merged here.
            var vertices = mergeMeshes(nodeParts, mergeStart, mergeCount);
            nodePartMeshes.add(vertices);

            // Wrap each merged mesh into the result model hierarchy.
            for (var useMesh : nodePartMeshes) {
                var useMaterial = nodePartEntry.getKey();
                // Each merged mesh becomes its own node with a single triangle part spanning all
                // of its indices.
                var meshPart = new MeshPart("compressedMesh", useMesh, 0, useMesh.getNumIndices(), GL20.GL_TRIANGLES);
                var node = new Node();
                var nodePart = new NodePart(meshPart, useMaterial);
                resultModel.nodes.add(node);
                resultModel.meshes.add(useMesh);
                resultModel.materials.add(useMaterial);
                resultModel.meshParts.add(meshPart);
                node.parts.add(nodePart);
            }
        }

        // endregion MERGE

        return new ModelSource(
                resultModel,
                new AssetKey(Alphabet.of("MergedModel"), Renderer.class, true),
                false
        );
    }

    /** Scratch vector for vertex transform arithmetic. */
    public static final Vector3 tmpPosition = new Vector3();
    /** Scratch matrix reused for vertex transforms. */
    public static final Matrix4 tmpTransform = new Matrix4();

    /**
     * Recursively collects mesh parts from a node subtree into {@code groupedParts}, composing each part's transform with the accumulated parent
     * transform.
     *
     * @param node          the root node to collect from
     * @param ctm           the accumulated parent transform (copied, not retained)
     * @param groupedParts  output map grouping mesh part entries by material
     */
    public static void collectNodeParts(Node node, Matrix4 ctm, Map<NamedMaterial, InnerArray<MeshPartEntry>> groupedParts) {
        tmpTransform.set(node.globalTransform);
        // mulLeft gives ctm times the node's global transform, so the node transform applies first
        // and then the outer transform.
        tmpTransform.mulLeft(ctm);
        for (var nodePart : node.parts) {
            var meshPart = nodePart.meshPart;
            var meshPartEntry = new MeshPartEntry(meshPart, tmpTransform);

            var material = (NamedMaterial) nodePart.material;
            boolean works;
            NamedMaterial matchedKey = null;
            // Keys match on an equal label, an equal attribute count and equal non-texture
            // attributes; textures are ignored. If several keys match, the last one visited wins.
            for (NamedMaterial abKey : groupedParts.keySet()) {
                works = true;
                if (!abKey.label.equals(material.label) || abKey.size() != material.size()) {
                    works = false;
                } else {
                    for (Attribute attribute : abKey) {
                        if (!TextureAttribute.is(attribute.type)) {
                            works &= attribute.equals(material.get(attribute.type));
                        }
                    }
                }
                if (works) {
                    matchedKey = abKey;
                }
            }
            if (matchedKey != null) {
                groupedParts.get(matchedKey).add(meshPartEntry);
            } else {
                var newMeshPartEntries = new InnerArray<MeshPartEntry>(meshPartEntry);
                // An unmatched part keys a new group with its own material, which then represents
                // every later part that matches it.
                groupedParts.put((NamedMaterial) nodePart.material, newMeshPartEntries);
            }
        }

        // Recurse into children.
        for (Node nodeChild : node.getChildren()) {
            // Children get the same ctm rather than the composed one, because a libGDX node's
            // globalTransform already includes its ancestors.
            collectNodeParts(nodeChild, ctm, groupedParts);
        }
    }

    /**
     * Merges {@code compressedMeshCount} mesh parts starting at {@code compressedMeshOffset} into a single new mesh. Transforms each vertex by its
     * accompanying {@link MeshPartEntry#transform} and offsets vertex indices accordingly.
     *
     * @return the newly constructed merged {@link Mesh}
     */
    public static Mesh mergeMeshes(InnerArray<MeshPartEntry> compressedMeshes, int compressedMeshOffset, int compressedMeshCount) {
        int vertexCount = 0;
        int indexCount = 0;

        // Pre-size output buffers.
        for (int k = compressedMeshOffset; k < compressedMeshOffset + compressedMeshCount ; k++) {
            vertexCount += compressedMeshes.get(k).meshPart.mesh.getNumVertices();
            indexCount += compressedMeshes.get(k).meshPart.mesh.getNumIndices();
        }

        var indices = new short[indexCount];
        // Vertex size is in bytes, and the sizing relies on every part sharing one vertex layout.
        // Example: position, normal and UV take 8 floats, or 32 bytes; 100 vertices need 32 * 100
        // / 4 = 800 floats.
        int vertexFloatSize = compressedMeshes.get(0).meshPart.mesh.getVertexSize() * vertexCount / 4;
        var verticesF = new float[vertexFloatSize];

        int vertexIndexOffset = 0;
        int vertexOffset = 0;

        for (int k = compressedMeshOffset; k < compressedMeshOffset + compressedMeshCount ; k++) {
            var compressedMesh = compressedMeshes.get(k);
            int currentIndices = compressedMesh.meshPart.mesh.getNumIndices();
            int currentVertices = compressedMesh.meshPart.mesh.getNumVertices();
            int currentVertexFloatSize = compressedMesh.meshPart.mesh.getNumVertices() * compressedMesh.meshPart.mesh.getVertexSize() / 4;
            var currentVerticesF = new float[currentVertexFloatSize];
            compressedMesh.meshPart.mesh.getVertices(currentVerticesF);
            var va = compressedMesh.meshPart.mesh.getVertexAttributes();

            // Translation-free copy of the part transform, applied to every transformed attribute except positions.
            tmpTransform.set(compressedMeshes.get(k).transform);
            tmpTransform.setTranslation(0, 0, 0);
            for (int i = 0 ; i < currentVertices ; i++) {
                // id is this vertex's first float in the output buffer, shifted past the vertices
                // of earlier parts in the batch.
                int id = (vertexOffset + i) * va.vertexSize / 4;
                int localOffset = 0;
                for (var attribute : va) {
                    // Attributes in this group are read and written as exactly three floats,
                    // whatever their numComponents.
                    if ((attribute.usage & (VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal | VertexAttributes.Usage.Generic
                            | VertexAttributes.Usage.Tangent | VertexAttributes.Usage.BiNormal)) != 0) {
                        tmpPosition.set(
                                currentVerticesF[i * va.vertexSize / 4 + localOffset],
                                currentVerticesF[i * va.vertexSize / 4 + localOffset + 1],
                                currentVerticesF[i * va.vertexSize / 4 + localOffset + 2]
                        );
                        // Positions take the full transform. Normals and the other direction
                        // attributes take the translation-free copy, so translation cannot shift
                        // them.
                        if ((attribute.usage & VertexAttributes.Usage.Position) == 0) {
                            tmpPosition.mul(tmpTransform);
                        } else {
                            tmpPosition.mul(compressedMeshes.get(k).transform);
                        }
                        // Renormalizes after the transform, since any scale in the matrix changes
                        // the vector's length.
                        if (attribute.normalized || (attribute.usage & (VertexAttributes.Usage.Normal | VertexAttributes.Usage.Tangent
                                | VertexAttributes.Usage.BiNormal)) != 0) {
                            tmpPosition.nor();
                        }
                        verticesF[id + localOffset] = tmpPosition.x;
                        verticesF[id + localOffset + 1] = tmpPosition.y;
                        verticesF[id + localOffset + 2] = tmpPosition.z;
                        localOffset += 3;
                    } else {
                        for (int j = 0 ; j < attribute.numComponents ; j++) {
                            verticesF[id + localOffset + j] = currentVerticesF[i * va.vertexSize / 4 + localOffset + j];
                        }
                        localOffset += attribute.numComponents;
                    }
                }
            }

            var vertices = new short[currentIndices];
            compressedMesh.meshPart.mesh.getIndices(vertices);
            for (int i = 0 ; i < currentIndices ; i++) {
                // Shifts each part's indices past the vertices already written. Example: if the
                // first part has 20000 vertices, index 5 of the second part becomes 20005.
                indices[vertexIndexOffset + i] = (short) (vertices[i] + vertexOffset);
            }
            vertexOffset = (short) (vertexOffset + compressedMesh.meshPart.mesh.getNumVertices());
            vertexIndexOffset += currentIndices;
        }

        // The merged mesh takes the vertex attributes of the part at index 0.
        var mesh = new Mesh(true, vertexCount, indexCount, compressedMeshes.get(0).meshPart.mesh.getVertexAttributes());

        mesh.setIndices(indices, 0, indices.length);
        mesh.setVertices(verticesF, 0, verticesF.length);

        return mesh;
    }
}
