/*
 * Represents one scene node of a loaded model: an id, a local transform split into translation,
 * rotation and scale, the parts that bind meshes to materials, and child nodes. toString prints
 * the transform components and each part, then only the ids of direct children, so the dump never
 * recurses into the hierarchy.
 */
package model;

import collection.InnerArray;
import app.model.loader.ModelHelpers;
import java.util.HashMap;
import java.util.NoSuchElementException;
import app.util.ApiMapping;
import math.Matrix42;
import app.math.quaternion.Quaternion2;
import app.math.vector.Vector32;

public final class Node2 {
   public String id;
   /**
    * Translation starts at zero and scale at one on each axis, so a node the loader never fills in
    * does not move or resize its geometry.
    */
   public final Vector32 translation = new Vector32(0.0F, 0.0F, 0.0F);
   public final Quaternion2 rotation = new Quaternion2();
   public final Vector32 scale = new Vector32(1.0F, 1.0F, 1.0F);
   public final InnerArray<Node2.NodePart2> parts = new InnerArray<>();
   public final InnerArray<Node2> children = new InnerArray<>();

   public final String toString() {
      StringBuilder sb = ModelHelpers.newBuilderFrom("Node id : ");
      ApiMapping.append(sb, this.id, "\n", "Translation : ");
      sb.append(this.translation.x)
         .append(" :: ")
         .append(this.translation.y)
         .append(" :: ")
         .append(this.translation.z)
         .append("\n")
         .append("Rotation : ")
         .append(this.rotation.x)
         .append(" :: ")
         .append(this.rotation.y)
         .append(" :: ")
         .append(this.rotation.z)
         .append(" :: ")
         .append(this.rotation.w)
         .append("\n")
         .append("Scale : ")
         .append(this.scale.x)
         .append(" :: ")
         .append(this.scale.y)
         .append(" :: ")
         .append(this.scale.z)
         .append("\n")
         .append("Node Parts : \n");
      InnerArray<Node2.NodePart2> partList = this.parts;

      for(int i = 0; i < partList.size; ++i) {
         if (i >= partList.size) {
            throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
         }
         sb.append(((Node2.NodePart2)partList.elements[i]).toString());
      }

      sb.append("Children ids : \n");
      InnerArray<Node2> childrenList = this.children;

      // Only child ids are printed, so a child's transform and parts appear only where that child
      // is itself dumped.
      for(int i = 0; i < childrenList.size; ++i) {
         if (i >= childrenList.size) {
            throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
         }
         Node2 c = (Node2)childrenList.elements[i];
         sb.append("    ->").append(c.id).append("\n");
      }

      return sb.append("\n").toString();
   }

   /**
    * Links a node to one mesh and one material by their ids, and carries a string-keyed map of
    * Matrix42 values for UV mapping.
    */
   public static final class NodePart2 {
      public HashMap<String, Matrix42> uvMapping;
      public String meshId;
      public String materialId;

      public final String toString() {
         // Reports the material id and then the mesh id; uvMapping is left out of the text.
         return android.support.v4.media.session.SharedHelpers.appendAndGet(ModelHelpers.newBuilderFrom("Node Part : materialId = ").append(this.materialId).append(" :: meshId = "), this.meshId, "\n");
      }
   }
}
