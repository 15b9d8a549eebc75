/*
 * Describes a named material as a list of property groups, each holding diffuse and ambient
 * vectors and texture-map quaternions as lists of weight and value pairs; WeightedValue pairs a
 * float weight with a value of any type.
 */
package model;

import collection.InnerArray;
import app.math.quaternion.Quaternion2;
import app.math.vector.Vector32;

public final class Material2 {
   public String name;
   public InnerArray<MaterialProperties> attributes = new InnerArray<>();

   public static final class MaterialProperties {
      public String name;
      public InnerArray<Material2.WeightedValue<Vector32>> diffuse;
      public InnerArray<Material2.WeightedValue<Quaternion2>> textureMaps;
      public InnerArray<Material2.WeightedValue<Vector32>> ambient;
   }

   public static final class WeightedValue<T> {
      public float weight;
      public T value;

      public WeightedValue(float w, T value) {
         this.weight = w;
         this.value = value;
      }

      public WeightedValue() {
      }
   }
}
