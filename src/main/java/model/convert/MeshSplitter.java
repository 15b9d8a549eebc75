/*
 * Breaks a mesh whose vertex count exceeds Short.MAX_VALUE into pieces that each fit. It halves
 * one part's index list and recurses on each half until every piece is small enough. copyPart
 * builds each piece from only the vertices its indices touch, renumbered from zero.
 */
package model.convert;

import com.badlogic.gdx.utils.IntMap;

import collection.InnerArray;
import model.Mesh2;

public final class MeshSplitter {

   public static void splitMesh(Mesh2 mesh, Mesh2.MeshPart2 part, int vertexSize, InnerArray<Mesh2> out) {
      if ((mesh.vertices.length / vertexSize) > Short.MAX_VALUE) {
         // The cut stays on a triangle boundary: 12 indices (4 triangles) give half 6, while 9
         // indices (3 triangles) give 9 / 2 - 1 = 3.
         int half = (part.indices.length / 3) % 2 == 1 ? part.indices.length / 2 - 1 : part.indices.length / 2;

         Mesh2 m1 = copyPart(mesh, part, 0, half, vertexSize, 0);
         splitMesh(m1, m1.parts.get(0), vertexSize, out);
         Mesh2 m2 = copyPart(mesh, part, half, part.indices.length - half, vertexSize, 1);
         splitMesh(m2, m2.parts.get(0), vertexSize, out);
      } else out.add(mesh);
   }

   public static Mesh2 copyPart(Mesh2 mesh, final Mesh2.MeshPart2 part, int start, int num, int stride, int p) {
      Mesh2 result = new Mesh2();
      Mesh2.MeshPart2 npart = new Mesh2.MeshPart2();
      InnerArray<Float> vertices = new InnerArray<>(mesh.vertices.length);
      IntMap<Integer> newIndices = new IntMap<>();

      // Pieces are named from the part name plus p, so "body" yields "body0" and "body1", and a
      // further split adds another digit.
      npart.name = part.name + p;
      npart.primitiveType = part.primitiveType;
      npart.bounds = part.bounds;
      npart.indices = new int[num];

      int index = 0;

      for(int i = start; i < start + num; ++i) {
         // Indices are renumbered by first use: source indices [5, 7, 5] become [0, 1, 0], and the
         // stride floats of vertex 5 and then vertex 7 are copied.
         Integer newIndex = newIndices.get(part.indices[i]);

         if (newIndex != null) {
            npart.indices[i - start] = newIndex;
         }
         else {
            for(int j = 0; j < stride; ++j) vertices.add(mesh.vertices[part.indices[i] * stride + j]);
            newIndices.put(part.indices[i], index);
            npart.indices[i - start] = index;
            index += 1;
         }
      }

      result.name = npart.name;
      result.attributes = mesh.attributes;
      result.parts = new InnerArray<>();
      result.vertices = new float[vertices.size];

      for(int i = 0; i < vertices.size; i += 1) result.vertices[i] = vertices.get(i);

      result.parts.add(npart);
      return result;
   }
}
