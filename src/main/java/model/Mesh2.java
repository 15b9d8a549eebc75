/*
 * Holds one mesh as a flat float array of vertex data, the attributes that lay out each vertex,
 * and parts that index into that data with a primitive type. Both toString methods build debug
 * text. The mesh sums the attribute component counts to get floats per vertex, reports how many
 * vertices that makes, and dumps at most the first 50 values. It then appends each part's own
 * dump, which reports index and triangle counts the same way.
 */
package model;

import collection.InnerArray;
import app.math.vector.Vector22;
import app.model.loader.ModelHelpers;
import java.util.NoSuchElementException;
import app.util.ApiMapping;

public final class Mesh2 {
   public String name;
   public VertexAttribute2[] attributes;
   public float[] vertices;
   public InnerArray<Mesh2.MeshPart2> parts;

   public final String toString() {
      StringBuilder sb = ModelHelpers.newBuilderFrom("Content of the Mesh : ");
      ApiMapping.append(sb, this.name, "\n", "Attribute of the Mesh :\n");
      VertexAttribute2[] attributeList = this.attributes;

      // vSize is the number of floats per vertex, the sum of all attribute components; position 3,
      // normal 3 and texCoords 2 give 8, so 80 floats report 10 vertices.
      int vSize = 0;
      for(VertexAttribute2 attribute : attributeList) {
         vSize += attribute.components;
         sb.append(attribute.toString());
      }

      sb.append("    Number of Vertices managed : ").append(this.vertices.length / vSize).append("\n");
      // Short arrays are printed whole; from 50 values on, only the first 50 are printed and then
      // an ellipsis, which keeps the text bounded for large meshes.
      if (this.vertices.length < 50) {
         sb.append("Vertices : \n");
         float[] vertexList = this.vertices;

         for(float value : vertexList) {
            sb.append(value).append("::");
         }
      } else {
         sb.append("Vertices : \n");

         for(int k = 0; k < 50; ++k) {
            sb.append(this.vertices[k]).append("::");
         }

         sb.append("....");
      }

      sb.append("\n").append("Mesh Parts : \n");
      InnerArray<Mesh2.MeshPart2> partList = this.parts;

      for(int i = 0; i < partList.size; ++i) {
         if (i >= partList.size) {
            throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
         }
         sb.append(((Mesh2.MeshPart2)partList.elements[i]).toString()).append("\n");
      }

      return sb.toString();
   }

   public static final class MeshPart2 {
      public String name;
      public MeshPart2.PrimitiveType primitiveType;
      public int[] indices;
      public Vector22 bounds;

      public final String toString() {
         StringBuilder sb = ModelHelpers.newBuilderFrom("    Name of the Mesh Part : ");
         ApiMapping.append(sb, this.name, "\n", "    Number of Indices managed : ");
         // The triangle count is plain integer division that treats the indices as a triangle
         // list; 7 indices report 2.
         sb.append(this.indices.length)
            .append("\n")
            .append("    Number of Triangles managed : ")
            .append(this.indices.length / 3)
            .append("\n");
         if (this.indices.length < 50) {
            sb.append("Vertices : \n");
            int[] indexList = this.indices;
            int count = indexList.length;

            for(int k = 0; k < count; ++k) {
               sb.append((float)indexList[k]).append("::");
            }
         } else {
            sb.append("Vertices : \n");

            for(int k = 0; k < 50; ++k) {
               sb.append(this.indices[k]).append("::");
            }

            sb.append("....");
         }

         sb.append("\n");
         return sb.toString();
      }

      public static enum PrimitiveType {
         POINT,
         LINE,
         LINE_STRIP,
         LINE_LOOP,
         TRIANGLE,
         TRIANGLE_STRIP,
         TRIANGLE_FAN;
      }
   }
}
