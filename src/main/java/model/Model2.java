/*
 * Collects a converted model's meshes, materials, nodes and material definitions under an AssetKey
 * built from the one passed in. addMesh and addNode scan the existing list and refuse a duplicate
 * mesh name or node id, while addMaterials appends without any check. toString dumps the version
 * and then each mesh, material and node through their own toString, in banner-separated sections.
 */
package model;

import app.asset2.AssetKey;
import collection.InnerArray;
import app.model.loader.ModelHelpers;
import java.util.Collection;
import java.util.NoSuchElementException;
import app.util.ApiMapping;
import material.GltfMaterial;
import shape.ModelPart;

public final class Model2 implements ModelPart {
   /**
    * Format version parts, combined by getVersion.
    */
   public int major;
   public int minor;
   public final InnerArray<Mesh2> meshes = new InnerArray<>();
   public final InnerArray<GltfMaterial> materials = new InnerArray<>();
   public final InnerArray<Node2> nodes = new InnerArray<>();
   public final InnerArray<Material2> materialDefinitions = new InnerArray<>();
   /**
    * A new AssetKey built from the constructor argument; its name appears in duplicate-entry
    * errors and in toString.
    */
   public final AssetKey key;

   public Model2(AssetKey modelKey) {
      this.key = new AssetKey(modelKey);
   }

   /**
    * Delegates to InnerArray.addAllSafe; unlike meshes and nodes, materials are not checked for
    * duplicates.
    */
   public final void addMaterials(Collection<GltfMaterial> materials) {
      this.materials.addAllSafe(materials);
   }

   /**
    * Scans by name before appending, so adding n meshes costs quadratic time; a clash throws
    * IllegalArgumentException naming the mesh and the model key, and leaves the list unchanged.
    */
   public final void addMesh(Mesh2 mesh) {
      InnerArray<Mesh2> meshList = this.meshes;

      for(int i = 0; i < meshList.size; ++i) {
         if (i >= meshList.size) {
            throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
         }
         Mesh2 existing = (Mesh2)meshList.elements[i];
         if (existing.name.equals(mesh.name)) {
            throw new IllegalArgumentException(ModelHelpers.newBuilderFrom("Mesh with id '").append(existing.name).append("' already in model ").append(this.key.name).toString());
         }
      }

      this.meshes.add(mesh);
   }

   /**
    * Same duplicate rule as addMesh but keyed on node id; only this model's own node list is
    * checked, not the children held inside those nodes.
    */
   public final void addNode(Node2 newNode) {
      InnerArray<Node2> nodeList = this.nodes;

      for(int i = 0; i < nodeList.size; ++i) {
         if (i >= nodeList.size) {
            throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
         }
         Node2 existing = (Node2)nodeList.elements[i];
         if (existing.id.equals(newNode.id)) {
            throw new IllegalArgumentException(ModelHelpers.newBuilderFrom("Node with id '").append(existing.id).append("' already in model ").append(this.key.name).toString());
         }
      }

      this.nodes.add(newNode);
   }

   public final String toString() {
      StringBuilder sb = ModelHelpers.newBuilderFrom("Content of the ");
      ApiMapping.append(sb, this.key.name, " Converted InnerModel data : \n", "   -> Version : ");
      sb.append(this.major).append("::").append(this.minor).append("\n").append("/********************************************************************************/\n   Number of Meshes : ").append(this.meshes.size).append("\n");
      InnerArray<Mesh2> meshList = this.meshes;

      for(int i = 0; i < meshList.size; ++i) {
         if (i >= meshList.size) {
            throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
         }
         sb.append(((Mesh2)meshList.elements[i]).toString());
      }

      sb.append("/********************************************************************************/\n   Number of Materials : ").append(this.materials.size).append("\n");
      InnerArray<GltfMaterial> materialList = this.materials;

      for(int i = 0; i < materialList.size; ++i) {
         if (i >= materialList.size) {
            throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
         }
         sb.append(((GltfMaterial)materialList.elements[i]).toString());
      }

      sb.append("/********************************************************************************/\n   Number of Nodes : ").append(this.nodes.size).append("\n");
      InnerArray<Node2> nodeList = this.nodes;

      for(int i = 0; i < nodeList.size; ++i) {
         if (i >= nodeList.size) {
            throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
         }
         sb.append(((Node2)nodeList.elements[i]).toString());
      }

      return sb.toString();
   }

   /**
    * Packs the version as major * 10 + minor, so 2.0 gives 20 and 1.3 gives 13; a minor of 10 or
    * more overlaps the next major, as 1.12 and 2.2 both give 22.
    */
   public final int getVersion() {
      return this.major * 10 + this.minor;
   }
}
