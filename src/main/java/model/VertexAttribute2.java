/*
 * Describes one vertex attribute by a usage flag, a component count and an index, with factories
 * for the common kinds; toString turns the flag into a label.
 */
package model;

public final class VertexAttribute2 {
   public final int usage;
   public final int components;
   public final int index;

   /**
    * Usage values are distinct powers of two from 1 to 256, one per kind; the index is 0 for every
    * factory except texCoords, where it carries the texture unit.
    */
   public VertexAttribute2(int usage, int numComponents, int unit) {
      this.usage = usage;
      this.components = numComponents;
      this.index = unit;
   }

   public static VertexAttribute2 position() {
      return new VertexAttribute2(1, 3, 0);
   }

   public static VertexAttribute2 colorUnpacked() {
      return new VertexAttribute2(2, 4, 0);
   }

   public static VertexAttribute2 normal() {
      return new VertexAttribute2(8, 3, 0);
   }

   /**
    * Each texture unit gets its own attribute with 2 components; texCoords(1) gives usage 16, 2
    * components and index 1.
    */
   public static VertexAttribute2 texCoords(int unit) {
      return new VertexAttribute2(16, 2, unit);
   }

   public static VertexAttribute2 tangent() {
      return new VertexAttribute2(128, 3, 0);
   }

   public static VertexAttribute2 binormal() {
      return new VertexAttribute2(256, 3, 0);
   }

   // Maps the usage flag to a readable type label.
   public final String toString() {
      switch(this.usage) {
         case 1:
            return "POSITON TYPE\n";
         case 2:
            return "COLOR_UNPACKED TYPE\n";
         case 4:
            return "COLOR_PACKED TYPE\n";
         case 8:
            return "NORMAL TYPE\n";
         case 16:
            return "TEXTURE_COORDINATE TYPE\n";
         case 32:
            return "GENERIC TYPE\n";
         case 64:
            return "BONE_WEIGHT TYPE\n";
         case 128:
            return "TANGENT TYPE\n";
         case 256:
            return "BINORMAL TYPE\n";
         default:
            return "UNKNOWN";
      }
   }
}
