/*
 * Holds GLSL struct definitions for lighting output, material input and per-fragment vectors.
 * define returns the struct text to emit once in a shader, and var builds a variable declaration
 * of that struct type.
 */
package shader2;

public enum ShaderStruct implements NamedShaderElement.StructElement {
   LIGHT_CALCULATION_OUTPUT("LightOutput", "struct LightOutput {                                                     \n    vec3 diffuseColor;                                                   \n    vec3 specularColor;                                                  \n};\n                                                                       \n"),
   MATERIAL_INPUT("MaterialInput", "struct MaterialInput {\n    float roughness;\n    float metalness;\n    vec4  albedo;\n    vec3  F0;\n    vec3  emissive;\n    vec3  ambient;\n};\n"),
   FRAGMENT_DATA_INPUT("FragmentInput", "struct FragmentInput {\n   vec3 N;\n   vec3 X;\n   vec3 Y;\n   vec3 V;\n};\n");

   private final String name;
   private final String shaderStruct;

   private ShaderStruct(String name, String shaderStruct) {
      this.name = name;
      this.shaderStruct = shaderStruct;
   }

   public String define() {
      return this.shaderStruct;
   }

   /**
    * Passes this constant and the variable name to a shared helper; the struct's define text has
    * to be in the shader before any such declaration.
    */
   public String var(String name) {
      return android.support.v4.media.SharedHelpers.declaration(this, name);
   }

   @Override
   public String getName() {
      return this.name;
   }
}
