/*
 * Enum of GLSL lighting functions. Each constant holds its function name and the full source text,
 * built once when the class loads from string pieces and from struct and function helpers.
 * define() returns the source to place in a shader. call() formats an invocation by name. The
 * three functions add to the same inout result, but the IBL one also scales the accumulated
 * specular at its end. The order in which a shader calls these functions therefore changes the
 * final colour.
 */
package app.shader4;

import static app.model.loader.ModelHelpers.newBuilderFrom;
import static app.shader4.ShaderStruct.DIRECTIONAL_LIGHT_STRUCT;
import static app.shader4.ShaderStruct.PONCTUAL_LIGHT_STRUCT;
import static shader2.ShaderFunction.GTR2_ANISOTROPIC_DISTRIB;
import static shader2.ShaderFunction.OLD_FRESNEL_SCHLICK;
import static shader2.ShaderFunction.SMITH_GGX_GEOMETRY_TERM;
import static shader2.ShaderFunction.UtilityFunction.ROTATE_VECTOR;
import static shader2.ShaderStruct.FRAGMENT_DATA_INPUT;
import static shader2.ShaderStruct.LIGHT_CALCULATION_OUTPUT;
import static shader2.ShaderStruct.MATERIAL_INPUT;

import app.util.ApiMapping;
import shader2.NamedShaderElement;

public enum LightingFunction implements NamedShaderElement.FunctionElement {
  /**
   * Samples three environment cube maps along the reflection vector, rotated by IBLAngle, and
   * decodes each sample as exp(coeff * texel + offset). The samples are blended by linear
   * roughness. Example with IBL_ALPHA = 0.0625: alpha 0.03 gives step 0, so the result is mix(low,
   * medium, 16 * 0.03 = 0.48). Alpha 0.5 gives step 1, so it is mix(medium, high, 0.4375 / 0.9375
   * ≈ 0.467). Diffuse uses a per-channel quadratic form of the remapped normal with the diffuseSH
   * matrices. The last line multiplies all specular in result by 0.75 * metalness + 0.5: 0.5 for
   * metalness 0, 1.25 for metalness 1.
   */
  IBL_LIGHTING(
          "ibl_light",
          newBuilderFrom("       const float IBLAngle   = 0.25;                                  \n" +
                  "   #ifdef SHADER_VERSION_10                                            \n" +
                  "       const float IBL_ALPHA = 0.25;                                   \n" +
                  "   #else                                                               \n" +
                  "       const float IBL_ALPHA = 0.0625;                                 \n" +
                  "   #endif                                                              \n" +
                  "   const float INV_IBL_ALPHA = 1.0 / IBL_ALPHA;                        \n" +
                  "   const float INV_ONE_MINUS_IBL_ALPHA = 1.0 / (1.0 - IBL_ALPHA);      \n" +
                  "   void ibl_light(in ")
                  .append(FRAGMENT_DATA_INPUT.var("pos")).append(",in ").append(MATERIAL_INPUT.var("material"))
                  .append(",inout ").append(LIGHT_CALCULATION_OUTPUT.var("result")).append("   ) {                                                                         \n" +
                  "       float NdV       = max(dot(pos.N, pos.V), 0.0);                                  \n" +
                  "       vec3 refF = ")
                  .append(OLD_FRESNEL_SCHLICK.call("NdV", "material.F0", "vec3(1.0)")).append(";\n" +
                  "       vec3 R = ").append(ROTATE_VECTOR.call("normalize(reflect(-pos.V, pos.N))", "IBLAngle")).append(";\n" +
                  "       vec3 low =  exp(u_iblLight.envCoeffs[0] * textureCube(u_iblLight.envTexture[0], R).rgb + u_iblLight.envOffsets[0]);\n" +
                  "       vec3 medium =  exp(u_iblLight.envCoeffs[1] *  textureCube(u_iblLight.envTexture[1], R).rgb + u_iblLight.envOffsets[1]);\n" +
                  "       vec3 high =  exp(u_iblLight.envCoeffs[2] * textureCube(u_iblLight.envTexture[2], R).rgb + u_iblLight.envOffsets[2]);\n" +
                  "       float alpha = linearRoughness(material.roughness);                   \n" +
                  "       vec3 prefilteredColor = mix(mix(low, medium, INV_IBL_ALPHA * alpha),\n" +
                  "                               mix(medium, high, (alpha - IBL_ALPHA) * INV_ONE_MINUS_IBL_ALPHA),\n" +
                  "                               step(IBL_ALPHA, alpha));                    \n" +
                  "       #ifdef useLutTexture                                                    \n" +
                  "           vec2 envBRDF  = texture2D(u_iblLight.lutTexture, vec2(NdV, 1.0 - alpha)).rg;\n" +
                  "           result.specularColor += u_environmentCoeff * prefilteredColor * (envBRDF.x * refF + envBRDF.y);           \n" +
                  "       #else                                                                   \n" +
                  "           result.specularColor += u_environmentCoeff * prefilteredColor * refF;                    \n" +
                  "       #endif                                                                  \n" +
                  "       vec3 dir = ").append(ROTATE_VECTOR.call("pos.N", "IBLAngle")).append(";\n" +
                  "       vec4 dirAl = vec4(-1.0 * dir.x, dir.z, dir.y, 1.0);                            \n" +
                  "       result.diffuseColor += InvPi * (vec3(1.0) - refF) * vec3(                                dot(dirAl, u_iblLight.diffuseSH[0] * dirAl),                                         dot(dirAl, u_iblLight.diffuseSH[1] * dirAl),                                         dot(dirAl, u_iblLight.diffuseSH[2] * dirAl));                 \n" +
                  "   result.specularColor = (0.75 * material.metalness + 0.5) * result.specularColor;      \n" +
                  "   }                                                                           \n").toString()
  ),
  /**
   * Cook-Torrance term for a point light. L points from v_position to the light position plus
   * u_cameraPosition weighted by light.followCamera. D uses the same alpha for both tangent axes,
   * and G is the product of the Smith terms for view and light. The denominator 4 * NdV * NdL has
   * a floor of 0.01. Example: NdV = NdL = 0.1 gives 0.04, but NdV = NdL = 0.01 gives 0.0004, which
   * becomes 0.01. The specular term is clamped to [0, 1] before it is scaled by NdL and light
   * colour. Diffuse is Lambert weighted by 1 - F.
   */
  PONCTUAL_LIGHTING(
          "ponctual_light",
          newBuilderFrom("   void ponctual_light(in ").append(PONCTUAL_LIGHT_STRUCT.var("light")).append(",in ")
                  .append(FRAGMENT_DATA_INPUT.var("pos")).append(",in ").append(MATERIAL_INPUT.var("material"))
                  .append(",inout ").append(LIGHT_CALCULATION_OUTPUT.var("result")).append("   ) {                                                                             \n" +
                  "       vec3 L  = normalize(                                                                               light.position +                                                                   light.followCamera * u_cameraPosition.xyz -                                        v_position                                                                   );                                                               \n" +
                  "       float alpha = linearRoughness(material.roughness);                   \n" +
                  "       vec3 H  = normalize(pos.V + L);                                                \n" +
                  "       float NdV = max(dot(pos.N, pos.V), 0.0);                                           \n" +
                  "       float NdL = max(dot(pos.N, L), 0.0);                                           \n" +
                  "       float LdH = abs(dot(L, H));                                                \n" +
                  "       float NdH = max(dot(pos.N, H), 0.0);                                           \n" +
                  "       float XdH = abs(dot(pos.X, H));                                                \n" +
                  "       float YdH = abs(dot(pos.Y, H));                                                \n" +
                  "       float VdH = max(dot(pos.V, H), 0.0);                                           \n" +
                  "       float D = ").append(GTR2_ANISOTROPIC_DISTRIB.call("NdH", "XdH", "YdH", "alpha", "alpha")).append(";\n" +
                  "       float G = ").append(SMITH_GGX_GEOMETRY_TERM.call("VdH", "NdV", "alpha")).append("*").append(SMITH_GGX_GEOMETRY_TERM.call("LdH", "NdL", "alpha")).append(";\n" +
                  "       vec3 F  = ").append(OLD_FRESNEL_SCHLICK.call("VdH", "material.F0", "vec3(1.0)")).append(";\n" +
                  "       result.specularColor += NdL * light.color * clamp(D * G * F / max( 4.0 * (NdV * NdL), 0.01), 0., 1.); \n" +
                  "       result.diffuseColor += NdL * InvPi * light.color * (vec3(1.0) - F);                  \n" +
                  "   }                                                                               \n").toString()
  ),
  /**
   * Same BRDF as the point light, but L is the normalized light.direction. Since L is dotted with
   * N and added to V, direction must point from the surface toward the light.
   */
  DIRECTIONAL_LIGHTING(
          "directional_light",
          newBuilderFrom("   void directional_light(in ").append(DIRECTIONAL_LIGHT_STRUCT.var("light")).append(",in ")
                  .append(FRAGMENT_DATA_INPUT.var("pos")).append(",in ").append(MATERIAL_INPUT.var("material")).append(",inout ")
                  .append(LIGHT_CALCULATION_OUTPUT.var("result")).append("   ) {                                                                      \n" +
                  "       vec3 L  = normalize(light.direction);                                \n" +
                  "       float alpha = linearRoughness(material.roughness);                   \n" +
                  "       vec3 H  = normalize(pos.V + L);                                          \n" +
                  "       float NdV = max(dot(pos.N, pos.V), 0.0);                                     \n" +
                  "       float NdL = max(dot(pos.N, L), 0.0);                                     \n" +
                  "       float LdH = abs(dot(L, H));                                          \n" +
                  "       float NdH = max(dot(pos.N, H), 0.0);                                     \n" +
                  "       float XdH = abs(dot(pos.X, H));                                          \n" +
                  "       float YdH = abs(dot(pos.Y, H));                                          \n" +
                  "       float VdH = max(dot(pos.V, H), 0.0);                                     \n" +
                  "       float D = ")
                  .append(GTR2_ANISOTROPIC_DISTRIB.call("NdH", "XdH", "YdH", "alpha", "alpha")).append(";\n" +
          "       float G = ").append(SMITH_GGX_GEOMETRY_TERM.call("VdH", "NdV", "alpha")).append("*").append(SMITH_GGX_GEOMETRY_TERM.call("LdH", "NdL", "alpha")).append(";\n" +
          "       vec3 F  = ").append(OLD_FRESNEL_SCHLICK.call("VdH", "material.F0", "vec3(1.0)")).append(";\n" +
          "       result.specularColor += NdL * light.color * clamp(D * G * F / max( 4.0 * (NdV * NdL), 0.01), 0., 1.); \n" +
          "       result.diffuseColor += NdL * InvPi * light.color * (vec3(1.0) - F);           \n" +
          "   }                                                                        \n").toString()
  );

  /**
   * This name must match the name written in the source's own declaration ("void ibl_light(" and
   * so on), because call() and getName() use this field while define() returns the text.
   */
  private final String functionName;
  /**
   * Complete GLSL function definition, including any constants it declares ahead of the function.
   */
  private final String shaderFunction;

  private LightingFunction(final String functionName, final String shaderFunction) {
    this.functionName = functionName;
    this.shaderFunction = shaderFunction;
  }

  /**
   * Passes this function's name and the argument expressions to ApiMapping.formatCall, the same
   * way the source text builds its calls to other shader functions.
   */
  public String call(final String... args) {
    return ApiMapping.formatCall(functionName, args);
  }

  /**
   * Returns the text prepared when the class loaded. It is not rebuilt on each call.
   */
  public String define() {
    return shaderFunction;
  }

  @Override
  public String getName() {
    return functionName;
  }
}
