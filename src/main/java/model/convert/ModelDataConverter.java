/*
 * Builds a renderable libGDX Model from loaded model data in three passes that share this
 * instance's lookup maps. Meshes are split to fit short indices, uploaded with an extra
 * averaged-normal attribute, and bound by source part name. Materials are converted and stored by
 * id. Nodes then join each part binding with its material. convert runs the passes in that order,
 * computes node and bone transforms, copies part bounds into the source's cache, and empties the
 * maps so each call starts fresh.
 */
package model.convert;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.HashMap;
import java.util.Map;

import material.BlendingSource;
import collection.InnerArray;
import exception.ContextException;
import app.math.vector.Vector22;
import material.GltfMaterial;
import app.model.loader.ModelHelpers;
import app.model.loader.ModelLoader;
import app.material.NamedMaterial;
import math.Matrix42;
import model.Mesh2;
import model.Model2;
import model.Node2;
import model.VertexAttribute2;
import render.model.ModelSource;
import app.math.quaternion.Quaternion2;
import app.texture.TextureLoader;
import util.AppUtils;
import app.math.vector.Vector32;

@SuppressWarnings("unchecked")
public final class ModelDataConverter implements ModelLoader.AltTypedModelLoader<ModelSource> {

   /**
    * Pairs an uploaded MeshPart with the source part it came from, so node building can attach the
    * GPU part while registerNodeMaterials still reads the source part's bounds.
    */
   public static final class PartBinding {
      public final MeshPart meshPart;
      public final Mesh2.MeshPart2 partData;

      public PartBinding(MeshPart meshPart, Mesh2.MeshPart2 partData) {
         this.meshPart = meshPart;
         this.partData = partData;
      }
   }

   /**
    * Keyed by source part name. Each binding is stored under the name of the source part it was
    * built from.
    */
   public final HashMap<String, InnerArray<PartBinding>> partsByNodeId = new HashMap<>();

   /**
    * Filled by addMaterials and keyed by each material's first name, which becomes its id;
    * buildNode looks materials up here by a node part's material id.
    */
   public final HashMap<String, Material> materialsById = new HashMap<>();

   /**
    * Keyed by a node part's mesh id and holding the id of the material paired with it; buildNode
    * writes it and registerNodeMaterials reads it.
    */
   public final HashMap<String, String> materialIdByNodeId = new HashMap<>();

   public static final class ModelConversionException extends ContextException {
      public ModelConversionException(Model2 data, Throwable error) {
         super(
           ModelLoader.AltTypedModelLoader.class,
           ModelHelpers.newBuilderFrom("An error happened during the conversion of the model ").append(data.key.name).toString(),
           error
         );
      }
   }

   /**
    * Orders two vertices by their squared distance from the given point, reading each position at
    * the Position attribute's offset within the vertex. Vertices with equal positions always
    * compare equal, which keeps them adjacent after sorting.
    */
   private static int compareAlongAxis(
     int vertexSizeInFloats,
     VertexAttributes vertexAttributes,
     float[] optimizedVertices,
     Vector32 randomAxis,
     Short singleIndexA,
     Short singleIndexB)
   {
      final int vertexOffsetA = singleIndexA * vertexSizeInFloats;
      final int positionOffsetA = vertexOffsetA + vertexAttributes.getOffset(VertexAttributes.Usage.Position);
      final int vertexOffsetB = singleIndexB * vertexSizeInFloats;
      final int positionOffsetB = vertexOffsetB + vertexAttributes.getOffset(VertexAttributes.Usage.Position);
      tempVecA.setValues(optimizedVertices[positionOffsetA], optimizedVertices[positionOffsetA + 1], optimizedVertices[positionOffsetA + 2]);
      tempVecB.setValues(optimizedVertices[positionOffsetB], optimizedVertices[positionOffsetB + 1], optimizedVertices[positionOffsetB + 2]);
      tempVecA.subtract(randomAxis.x, randomAxis.y, randomAxis.z);
      final float distanceA = tempVecA.len2();
      tempVecB.subtract(randomAxis.x, randomAxis.y, randomAxis.z);
      return Float.compare(distanceA, tempVecB.len2());
   }

   public final void addMaterials(
     Iterable<GltfMaterial> materials,
     TextureLoader configuratorScripts,
     int gameVersion,
     ModelSource modelSource)
   {
      for (GltfMaterial material: materials) {
         final String assetName = modelSource.tracker.name;
         Model model = modelSource.model;
         // The first name becomes the material id, so names must be non-null and non-empty here.
         NamedMaterial localMaterial = new NamedMaterial(material.names.get(0));
         localMaterial.label = assetName;

         if (material.shadingModel == GltfMaterial.ShadingModel.PBR) {
            PbrMaterialConverter.convert(material, configuratorScripts, localMaterial, gameVersion);
         } else {
            LegacyMaterialConverter.convert(material, configuratorScripts, localMaterial, 1);
         }

         if (localMaterial.id.equals("Material__Shadow")) localMaterial.set(new BlendingSource(null));

         model.materials.add(localMaterial);

         // Registering by id lets buildNode attach this same instance to every node part that
         // names it; a later material with the same id replaces the earlier entry.
         materialsById.put(localMaterial.id, localMaterial);
      }
   }

   public final void addMeshes(Iterable<Mesh2> meshes, ModelSource modelSource) {
      for (Mesh2 mesh2: meshes) {
         final Model model = modelSource.model;

         // Each part name starts with an empty binding list, so a name reused by a later mesh
         // drops the bindings of earlier ones from the map.
         for (final Mesh2.MeshPart2 part: mesh2.parts) partsByNodeId.put(part.name, new InnerArray<>());

         InnerArray<Mesh2> dividedMeshList = new InnerArray<>();
         int attributesSizeInFloats = 0;

         // The splitter's vertex stride in floats is the sum of the attributes' component counts,
         // for example position 3 + normal 3 + one UV 2 = 8.
         for (VertexAttribute2 attribute: mesh2.attributes) attributesSizeInFloats += attribute.components;

         // Splits until every mesh holds at most Short.MAX_VALUE vertices, because indices are
         // written as shorts below.
         // A mesh that needs no split is taken once, with all its parts. Each piece of a split mesh
         // is bound under the name of the part it was cut from.
         final HashMap<Mesh2, String> sourceNames = new HashMap<>();
         for (Mesh2.MeshPart2 part : mesh2.parts) {
            if (!dividedMeshList.contains(mesh2)) MeshSplitter.splitMesh(mesh2, part, attributesSizeInFloats, dividedMeshList);
            for (Mesh2 piece : dividedMeshList) sourceNames.putIfAbsent(piece, part.name);
         }

         for(Mesh2 dividedMesh2 : dividedMeshList) {
            VertexAttribute[] attributes = new VertexAttribute[dividedMesh2.attributes.length];

            for (int j = 0; j < dividedMesh2.attributes.length; ++j) {
               switch (dividedMesh2.attributes[j].usage) {
                  case VertexAttributes.Usage.Position -> attributes[j] = VertexAttribute.Position();
                  case VertexAttributes.Usage.Normal -> attributes[j] = VertexAttribute.Normal();
                  case VertexAttributes.Usage.ColorUnpacked -> attributes[j] = VertexAttribute.ColorUnpacked();
                  case VertexAttributes.Usage.ColorPacked -> attributes[j] = VertexAttribute.ColorPacked();
                  case VertexAttributes.Usage.TextureCoordinates -> attributes[j] = VertexAttribute.TexCoords(dividedMesh2.attributes[j].index);
                  case VertexAttributes.Usage.Tangent -> attributes[j] = VertexAttribute.Tangent();
                  case VertexAttributes.Usage.BiNormal -> attributes[j] = VertexAttribute.Binormal();
                  case VertexAttributes.Usage.BoneWeight -> attributes[j] = VertexAttribute.BoneWeight(dividedMesh2.attributes[j].index);
               }
            }

            final VertexAttribute[] originalAttributes = attributes;
            final VertexAttribute[] newAttributes = new VertexAttribute[dividedMesh2.attributes.length + 1];
            System.arraycopy(originalAttributes, 0, newAttributes, 0, originalAttributes.length);

            // The switch above never yields Generic, so this three-float attribute is the only
            // Generic one, and the later getOffset(Usage.Generic) calls find it.
            newAttributes[originalAttributes.length] = new VertexAttribute(VertexAttributes.Usage.Generic, 3, "a_alignedNormal");

            final VertexAttributes originalAttributesWrapper = new VertexAttributes(originalAttributes);
            final VertexAttributes newAttributesWrapper = new VertexAttributes(newAttributes);
            // vertexSize is in bytes, so dividing by Float.BYTES gives floats per vertex; the new
            // stride is the original plus 3.
            final int originalVertexSizeInFloats = originalAttributesWrapper.vertexSize / Float.BYTES;
            final int newVertexSizeInFloats = newAttributesWrapper.vertexSize / Float.BYTES;
            final int vertexCount = dividedMesh2.vertices.length / originalVertexSizeInFloats;

            int indexCount = 0;

            for (Mesh2.MeshPart2 part: dividedMesh2.parts) indexCount += part.indices.length;

            final float[] optimizedVertices = new float[vertexCount * newVertexSizeInFloats];

            // Re-strides the vertex data and leaves the last three floats of every vertex zero for
            // the aligned normal; with an original stride of 8, vertex 2 moves from float 16 to
            // float 22.
            for (int vertexIndex = 0; vertexIndex < vertexCount; ++vertexIndex) {
               System.arraycopy(dividedMesh2.vertices, vertexIndex * originalVertexSizeInFloats, optimizedVertices, vertexIndex * newVertexSizeInFloats, originalVertexSizeInFloats);
            }

            // A static mesh sized for exactly these vertices and for the indices of all its parts.
            final Mesh mesh = new Mesh(true, vertexCount, indexCount, newAttributesWrapper);
            // Boxed so the comparator-based mergeSort can reorder vertex numbers without moving
            // the vertex data.
            final Short[] identityIndices = new Short[vertexCount];

            for (int i = 0; i < vertexCount; ++i) {
               identityIndices[i] = (short) i;
            }

            // Sort vertices by distance to a random point so that vertices sharing a position end up next to each other.
            final Vector32 randomAxis = new Vector32((float) Math.random(), (float) Math.random(), (float) Math.random());
            randomAxis.scale(1000f);
            AppUtils.mergeSort(identityIndices, vertexCount, (indexA, indexB) -> ModelDataConverter.compareAlongAxis(newVertexSizeInFloats, newAttributesWrapper, optimizedVertices, randomAxis, indexA, indexB));

            // For each run of vertices at the same position, store their averaged normal in the aligned normal attribute.
            int startIdx = 0;
            // A run is the consecutive sorted vertices within 0.001 of its first vertex; the first
            // vertex farther away ends the run and starts the next, so every vertex falls in
            // exactly one run.
            for (int currentIdx = 0; currentIdx < vertexCount;) {
               final int currentVertexOffset = identityIndices[currentIdx] * newVertexSizeInFloats;
               final int currentVertexPosOffset = currentVertexOffset + newAttributesWrapper.getOffset(VertexAttributes.Usage.Position);

               startIdx = currentIdx;
               tempVecA.setValues(optimizedVertices[currentVertexPosOffset], optimizedVertices[currentVertexPosOffset + 1], optimizedVertices[currentVertexPosOffset + 2]);
               currentIdx++;

               while (currentIdx < vertexCount) {
                  final int nextVertexOffset = identityIndices[currentIdx] * newVertexSizeInFloats;
                  final int nextVertexPosOffset = nextVertexOffset + newAttributesWrapper.getOffset(VertexAttributes.Usage.Position);

                  tempVecB.setValues(optimizedVertices[nextVertexPosOffset], optimizedVertices[nextVertexPosOffset + 1], optimizedVertices[nextVertexPosOffset + 2]);

                  if (Math.abs(tempVecA.dst(tempVecB)) >= 0.001f) break;

                  currentIdx++;
               }

               // tempVecA is reused as the normal sum, so it is zeroed only after the run's end is
               // found. Normals (1, 0, 0) and (0, 1, 0) at one corner sum to (1, 1, 0), normalize
               // to about (0.707, 0.707, 0), and are written to both vertices.
               tempVecA.zero();

               for (int j = startIdx; j < currentIdx; ++j) {
                  final int vertexDataOffset = identityIndices[j] * newVertexSizeInFloats;
                  final int normalDataOffset = vertexDataOffset + newAttributesWrapper.getOffset(VertexAttributes.Usage.Normal);

                  tempVecA.add(optimizedVertices[normalDataOffset], optimizedVertices[normalDataOffset + 1], optimizedVertices[normalDataOffset + 2]);
               }

               tempVecA.nor();

               for (int j = startIdx; j < currentIdx; ++j) {
                  final int vertexDataOffset = identityIndices[j] * newVertexSizeInFloats;
                  final int alignedNormalDataOffset = vertexDataOffset + newAttributesWrapper.getOffset(VertexAttributes.Usage.Generic);

                  optimizedVertices[alignedNormalDataOffset] = tempVecA.x;
                  optimizedVertices[alignedNormalDataOffset + 1] = tempVecA.y;
                  optimizedVertices[alignedNormalDataOffset + 2] = tempVecA.z;
               }
            }

            // Vertex data goes into the mesh in one copy, and the index buffer is cleared so the
            // parts' indices below are appended from its start.
            BufferUtils.copy(optimizedVertices, mesh.getVerticesBuffer(), optimizedVertices.length, 0);
            mesh.getIndicesBuffer().clear();

            int offset = 0;

            for (final Mesh2.MeshPart2 meshPartToLoad: dividedMesh2.parts) {
               MeshPart modelMeshPart = new MeshPart();
               modelMeshPart.id = meshPartToLoad.name;

               switch (meshPartToLoad.primitiveType) {
                  case TRIANGLE -> modelMeshPart.primitiveType = GL20.GL_TRIANGLES;
                  case LINE -> modelMeshPart.primitiveType = GL20.GL_LINES;
                  case TRIANGLE_STRIP -> modelMeshPart.primitiveType = GL20.GL_TRIANGLE_STRIP;
                  case LINE_STRIP -> modelMeshPart.primitiveType = GL20.GL_LINE_STRIP;
                  case LINE_LOOP -> modelMeshPart.primitiveType = GL20.GL_LINE_LOOP;
                  case TRIANGLE_FAN -> modelMeshPart.primitiveType = GL20.GL_TRIANGLE_FAN;
                  default -> modelMeshPart.primitiveType = GL20.GL_POINTS;
               }

               // Parts share the index buffer back to back: parts of 6 and 3 indices get offsets 0
               // and 6 and sizes 6 and 3.
               modelMeshPart.offset = offset;
               modelMeshPart.size = meshPartToLoad.indices.length;
               modelMeshPart.mesh = mesh;

               for (int idx : meshPartToLoad.indices) mesh.getIndicesBuffer().put((short) idx);

               offset += modelMeshPart.size;
               model.meshParts.add(modelMeshPart);
               // An unsplit mesh binds each part under its own name; a split piece, whose single
               // part has suffixed digits, binds under the source part name recorded in
               // sourceNames.
               partsByNodeId.get(dividedMesh2 == mesh2 ? meshPartToLoad.name : sourceNames.get(dividedMesh2)).add(new PartBinding(modelMeshPart, meshPartToLoad));
            }

            mesh.getIndicesBuffer().position(0);

            // Recomputes every part added to the model so far, including those of earlier meshes,
            // once this mesh's vertices and indices are in place.
            for (final MeshPart part: model.meshParts) part.update();

            model.meshes.add(mesh);
            model.manageDisposable(mesh);
         }
      }
   }

   /**
    * Copies the optional translation, rotation and scale, then creates one NodePart per binding of
    * each referenced mesh part, so a split part yields several NodeParts that share one material.
    * Children are built recursively into the same map.
    */
   public final Node buildNode(Node2 data, ObjectMap<NodePart, HashMap<String, Matrix42>> map) {
      Quaternion2 rotation = data.rotation;
      final Node node = new Node();
      node.id = data.id;
      if (data.translation != null) node.translation.set(new float[] {data.translation.x, data.translation.y, data.translation.z});
      if (null != rotation) node.rotation.set(rotation.x, rotation.y, rotation.z, rotation.w);
      if (null != data.scale) node.scale.set(new float[] {data.scale.x, data.scale.y, data.scale.z});

      final InnerArray<Node2.NodePart2> nodeParts = data.parts;

      if (null != nodeParts) {
         for (final Node2.NodePart2 nodePart: nodeParts) {
            InnerArray<PartBinding> parts = null;
            Material material = null;

            if (null != nodePart.meshId) parts = partsByNodeId.get(nodePart.meshId);
            if (null != nodePart.materialId) material = materialsById.get(nodePart.materialId);

            // A null id and an id with no entry both end in the ContextException below, which
            // convert wraps.
            if (null != parts && null != material) {
               for(PartBinding partBinding: parts) {
                  NodePart nodePartInstance = new NodePart();
                  nodePartInstance.meshPart = partBinding.meshPart;
                  nodePartInstance.material = material;
                  node.parts.add(nodePartInstance);

                  if (null != nodePart.uvMapping) map.put(nodePartInstance, nodePart.uvMapping);
               }

               // A mesh id used with several materials keeps the last one, which
               // registerNodeMaterials later reads.
               materialIdByNodeId.put(nodePart.meshId, material.id);
            } else throw new ContextException(ModelDataConverter.class, ModelHelpers.newBuilderFrom("Invalid node : ").append(node.id).toString());
         }
      }

      final InnerArray<Node2> children = data.children;

      if (null != children) for (Node2 child : children) node.addChild(buildNode(child, map));

      return node;
   }

   public final void addNodes(Iterable<Node2> data, ModelSource modelSource) {
      ObjectMap<NodePart, HashMap<String, Matrix42>> map = new ObjectMap<>();
      map.clear();

      for (Node2 nodeToLoad: data) modelSource.model.nodes.add(buildNode(nodeToLoad, map));

      // Bone matrices are resolved only after every top-level node is built, so getNode can find
      // bones anywhere in the new tree by id.
      for (ObjectMap.Entry<NodePart, HashMap<String, Matrix42>> entry : map) {
         if (null == entry.key.invBoneBindTransforms) entry.key.invBoneBindTransforms = new ArrayMap<>(Node.class, Matrix4.class);
         entry.key.invBoneBindTransforms.clear();

         for (Map.Entry<String, Matrix42> subEntry : entry.value.entrySet()) {
            // Each matrix's values go into a Matrix4 that is then inverted; a bind matrix that
            // translates by (0, 2, 0) is stored as one translating by (0, -2, 0).
            entry.key.invBoneBindTransforms.put(modelSource.model.getNode(subEntry.getKey()), new Matrix4(subEntry.getValue().values).inv());
         }
      }
   }

   @Override
   public final ModelSource convert(Model2 data, final TextureLoader scripts) {
      ModelSource result = null;
      try {
         result = new ModelSource(new Model(), data.key, data.getVersion() == 255);

         // Meshes and materials must come before nodes, because buildNode reads both partsByNodeId
         // and materialsById.
         addMeshes(data.meshes, result);
         addMaterials(data.materials, scripts, data.getVersion(), result);
         addNodes(data.nodes, result);

         // World transforms for the whole tree are computed first, because bone transforms combine
         // them with the invBoneBindTransforms set in addNodes.
         for (final Node node : result.model.nodes) node.calculateTransforms(true);
         for (final Node node : result.model.nodes) node.calculateBoneTransforms(true);

         // Reads the maps, so it must run before they are cleared. They are also cleared when a
         // ContextException ends the conversion.
         registerNodeMaterials(result);
         materialIdByNodeId.clear();
         partsByNodeId.clear();
         materialsById.clear();

         return result;
      }
      catch (ContextException e) {
         materialIdByNodeId.clear();
         partsByNodeId.clear();
         materialsById.clear();
         if (null != result) result.model.dispose();
         throw new ModelConversionException(data, e);
      }
   }

   /**
    * For each mesh id, takes the bounds of its first bound part and stores them in the model's
    * cache under the paired material id. Parts without bounds add nothing, and several meshes
    * sharing one material id leave the one visited last.
    */
   public final void registerNodeMaterials(ModelSource model) {
      for (Map.Entry<String, String> binding: materialIdByNodeId.entrySet()) {
         final String id2 = binding.getValue();
         final String id1 = binding.getKey();
         final Mesh2.MeshPart2 partData = partsByNodeId.get(id1).get(0).partData;
         final Vector22 bounds = partData != null ? partData.bounds : null;

         if (null != bounds) model.cache.put(id2, bounds);
      }
   }

   /**
    * Scratch vectors shared by every instance, used by compareAlongAxis and the aligned-normal
    * pass; each use overwrites them.
    */
   public static final Vector32 tempVecA = new Vector32(0, 0, 0);
   public static final Vector32 tempVecB = new Vector32(0, 0, 0);
}
