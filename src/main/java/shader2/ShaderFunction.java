/*
 * Holds GLSL source for lighting functions and small helpers used to assemble shaders. define
 * returns a function's full text to paste into a shader, and call passes its name and argument
 * expressions to ApiMapping.call to build a call site. None of these texts declares Pi, and
 * several call sqr or pow5, so a shader must define Pi and emit the UtilityFunction definitions
 * before these.
 */
package shader2;

import app.util.ApiMapping;

public enum ShaderFunction implements NamedShaderElement.FunctionElement {
   /**
    * Needs sqr and Pi declared earlier; ax and ay scale the half-vector components HdX and HdY
    * separately, so equal values give a symmetric lobe.
    */
   GTR2_ANISOTROPIC_DISTRIB("GTR2_AnisotropicDistribution", "float GTR2_AnisotropicDistribution(float NdH, float HdX, float HdY, float ax, float ay) {  \n    return 1.0 / (Pi * ax * ay * sqr(sqr(HdX / ax) + sqr(HdY / ay) + NdH * NdH));          \n}                                                                                          \n"),
   /**
    * With alpha 1 the denominator is 1 for any NdH, giving 1/Pi everywhere, while a smaller alpha
    * concentrates the value near NdH 1.
    */
   GGX_ISOTROPIC_DISTRIB("GTR2_IsotropicDistribution", "float GTR2_IsotropicDistribution(float alpha, float NdH) {                     \n   float a2 = sqr(alpha);                                                      \n   float sqrNdH = sqr(NdH);                                                    \n   float denom = sqrNdH * (a2 - 1.0) + 1.0;                                    \n   denom = Pi * denom * denom;                                                 \n   return a2 / denom;                                                          \n}                                                                              \n"),
   /**
    * Derives tan squared from VdH, so VdH 1 gives tan2 0 and a result of 1.
    */
   SMITH_GGX_GEOMETRY_TERM("GGX_GeometryTerm", "float GGX_GeometryTerm(float VdH, float VdN, float alpha) {                    \n    float sqrVdH = VdH * VdH;                                                           \n    float tan2 = (1.0 - sqrVdH)/sqrVdH;                                              \n    return 2.0 / (1.0 + sqrt(1.0 + alpha * alpha * tan2));                     \n}                                                                              \n"),
   /**
    * k is half the roughness; roughness 0.5 and NdV 1 give k 0.25 and 1 / (0.75 + 0.25) = 1.
    */
   SMITH_SCHLICK_GGX("SchlickGGX_GeometryTerm", "float SchlickGGX_GeometryTerm(float NdV, float roughness) {               \n   float k = roughness / 2.0;                                                  \n   return NdV / (NdV * (1.0 - k) + k);                                         \n}                                                                              \n"),
   /**
    * Shares the FresnelSchlick name with FRESNEL_SCHLICK, so getName cannot tell them apart; this
    * one takes an extra F90 argument and swaps the fifth power for a base-2 exponential in
    * cosThetaI.
    */
   OLD_FRESNEL_SCHLICK("FresnelSchlick", "vec3 FresnelSchlick(float cosThetaI, vec3 F0, vec3 F90) {                      \n   float sphg = pow(2.0, (-5.55473*cosThetaI - 6.98316) * cosThetaI);\n   return F0 + (F90 - F0) * sphg;\n}                                                                              \n"),
   /**
    * Needs pow5; at cosThetaI 1 it returns F0, and at 0 it returns 1 in each channel.
    */
   FRESNEL_SCHLICK("FresnelSchlick", "vec3 FresnelSchlick(float cosThetaI, vec3 F0) {                      \n   return F0 + (1.0 - F0) * pow5( 1.0 - cosThetaI);\n}                                                                              \n"),
   /**
    * The preprocessor picks the branch: with SHADER_VERSION_10, roughness 0.5 stays 0.5; otherwise
    * it becomes 0.25 + 0.005 = 0.255. Both branches keep the result at 0.005 or above.
    */
   LINEARISE_ROUGH("linearRoughness", "float linearRoughness(float roughness) {                                       \n#ifdef SHADER_VERSION_10                                                       \n    return max(roughness, 0.005);                                              \n#else                                                                          \n    return sqr(roughness) + 0.005;                                             \n#endif                                                                         \n}                                                                              \n");

   private final String functionName;
   private final String shaderFunction;

   private ShaderFunction(String functionName, String shaderFunction) {
      this.functionName = functionName;
      this.shaderFunction = shaderFunction;
   }

   public String call(String... args) {
      return ApiMapping.call(this.functionName, args);
   }

   public String define() {
      return this.shaderFunction;
   }

   @Override
   public String getName() {
      return this.functionName;
   }

   /**
    * Helpers the entries above depend on; SQUARE must be emitted before POW_FIVE, which calls sqr.
    */
   public enum UtilityFunction implements NamedShaderElement.FunctionElement {
      SQUARE("sqr", "   float sqr(float x) {                                                  \n       return x*x;                                                       \n   }                                                                     \n"),
      POW_FIVE("pow5", "   float pow5(float x) {                                                 \n       return sqr(sqr(x)) * x;                                           \n   }                                                                     \n"),
      /**
       * Rotates about the y axis by a full turns and also needs Pi; a of 0.25 is a quarter turn,
       * mapping (1, 0, 0) to (0, 0, -1).
       */
      ROTATE_VECTOR("rotate", "vec3 rotate(vec3 v, float a) {                                                 \n    float angle =a*2.0*Pi;                                                     \n    float ca = cos(angle);                                                     \n    float sa = sin(angle);                                                     \n    return vec3(v.x*ca+v.z*sa, v.y, v.z*ca-v.x*sa);                            \n}                                                                              \n");

      private final String functionName;
      private final String shaderFunction;

      private UtilityFunction(String functionName, String shaderFunction) {
         this.functionName = functionName;
         this.shaderFunction = shaderFunction;
      }

      public String call(String... args) {
         return ApiMapping.call(this.functionName, args);
      }

      public String define() {
         return this.shaderFunction;
      }

      @Override
      public String getName() {
         return this.functionName;
      }
   }
}
