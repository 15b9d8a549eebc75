/*
 * Holds GLSL source for three lighting functions. Each source is assembled once, when the enum is
 * initialized, by appending struct type names and helper-function calls into a builder, and is
 * then stored as a finished string. Every function takes fragment data, material data and an inout
 * result, and adds to result.specularColor and result.diffuseColor, so several lights can be
 * summed into one result. The sources use names they do not declare themselves, such as
 * linearRoughness, InvPi, u_iblLight, u_environmentCoeff, u_cameraPosition, v_position and the
 * struct types. A shader must therefore define all of these before it includes define() output.
 * The two useLutTexture blocks must agree, because envBRDF is declared in the first block and read
 * in the second.
 */
package app.shader4;

import android.support.v4.media.session.SharedHelpers;

import app.util.ApiMapping;
import shader2.NamedShaderElement;

import static app.model.loader.ModelHelpers.newBuilderFrom;

public enum ShaderFunction implements NamedShaderElement.FunctionElement {
    /**
     * Image-based lighting. The reflection vector and the normal are both rotated by IBLAngle
     * before use. Each of three cube maps is decoded as exp(coeff * sample + offset). Below
     * roughness 0.25, step picks a low-to-medium blend with weight 4r; otherwise it picks
     * medium-to-high with weight (r - 0.25) * 4/3. So r = 0.125 gives an even low/medium mix and r
     * = 1 gives pure high. Specular is scaled by 0.75 * metalness + 0.5, which runs from 0.5 to
     * 1.25. Irradiance evaluates the swizzled normal (-x, z, y, 1) against one 4x4 matrix per
     * colour channel, times InvPi.
     */
    NEW_IBL_LIGHTING("compute_new_ibl_light", newBuilderFrom(
                    "   const float IBLAngle   = -0.25;                                 \n"
                    + "   #ifdef SHADER_VERSION_10                                            \n"
                    + "       const float IBL_ALPHA = 0.5;                                   \n"
                    + "   #else                                                               \n"
                    + "       const float IBL_ALPHA = 0.25;                                 \n"
                    + "   #endif                                                              \n"
                    + "   const float INV_IBL_ALPHA = 1.0 / IBL_ALPHA;                        \n"
                    + "   const float INV_ONE_MINUS_IBL_ALPHA = 1.0 / (1.0 - IBL_ALPHA);      \n"
                    + "void compute_new_ibl_light("
                    + "in ").append(shader2.ShaderStruct.FRAGMENT_DATA_INPUT.var("pos"))
            .append(","                                                                                        // Input: Geometric point data
                    + "in ").append(shader2.ShaderStruct.MATERIAL_INPUT.getName())
            .append(" m,"                                                                                      // Input: Material shading properties
                    + "inout ").append(shader2.ShaderStruct.LIGHT_CALCULATION_OUTPUT.getName())
            .append(" result){                                                                          \n"   // Output: Resultant color of the full light equation
                    + "       float NdV       = max(dot(pos.N, pos.V), 0.0);                                  \n"
                    + "       vec3 R = ").append(shader2.ShaderFunction.UtilityFunction.ROTATE_VECTOR.call("normalize(reflect(-pos.V, pos.N))", "IBLAngle"))
            .append(";\n"
                    + "       vec3 refF = m.F0;                                                      \n"
                    + "       vec3 low    = exp(u_iblLight.envCoeffs[0] * textureCube(u_iblLight.envTexture[0], R).rgb + u_iblLight.envOffsets[0]);\n"
                    + "       vec3 medium = exp(u_iblLight.envCoeffs[1] * textureCube(u_iblLight.envTexture[1], R).rgb + u_iblLight.envOffsets[1]);\n"
                    + "       vec3 high   = exp(u_iblLight.envCoeffs[2] * textureCube(u_iblLight.envTexture[2], R).rgb + u_iblLight.envOffsets[2]);\n"
                    + "       vec3 radiance = mix("
                    + "mix("
                    + "low, medium, 4.0 * m.roughness), "
                    + "mix("
                    + "medium, high, (m.roughness - 0.25) * 4.0 / 3.0"
                    + "),"
                    + "step(0.25, m.roughness"
                    + "));\n")
            // Specular indirect
            .append(SharedHelpers.ifdefBlock("useLutTexture",
                    /* If using Lut Texture: */
                    "vec2 envBRDF  = texture2D(u_iblLight.lutTexture, vec2(NdV, m.roughness)).rg;\n"
                            + "vec3 FssEss = envBRDF.x * refF + 0.5 * envBRDF.y;\n",
                    /* Else: */
                    "vec3 FssEss = refF;\n"))
            .append("       result.specularColor += u_environmentCoeff * (0.75 * m.metalness + 0.5) * radiance * FssEss;\n"
                    + "       vec3 dir = ").append(shader2.ShaderFunction.UtilityFunction.ROTATE_VECTOR.call("pos.N", "IBLAngle"))
            .append(";\n"
                    + "       vec4 dirAl = vec4(-1.0 * dir.x, dir.z, dir.y, 1.0);                     \n"
                    + "       vec3 irradiance = InvPi * vec3(dot(dirAl, u_iblLight.diffuseSH[0] * dirAl), dot(dirAl, u_iblLight.diffuseSH[1] * dirAl), dot(dirAl, u_iblLight.diffuseSH[2] * dirAl));\n"
                    + SharedHelpers.ifdefBlock("useLutTexture",
                    /* If using Lut Texture: */
                    "float Ess = envBRDF.x + envBRDF.y;\n",
                    /* Else: */
                    "float Ess = 0.25;\n")
                    + "       float Ems = 1.0 - Ess;                                                  \n"
                    + "       vec3 Favg = m.F0 + (1.0 - m.F0)/21.0;                                       \n"
                    + "       vec3 Fms = FssEss * Favg / (1.0 - (1.0 - Ess) * Favg);                  \n"
                    + "       vec3 Kd = (1.0 - m.metalness) * m.albedo.rgb * (1.0 - (FssEss + Fms * Ems));\n"
                    + "       result.diffuseColor += (Fms * Ems + Kd) * irradiance;                   \n"
                    + "}                                                                              \n")
            .toString()),

    /**
     * Point light. L points from v_position to light.position plus followCamera times the camera
     * position, so followCamera 0 keeps the light fixed and 1 moves it with the camera. NdV is
     * abs(dot) + 0.00001, so it is never zero. Specular is D * G * F divided by max(4 * NdV * NdL,
     * 0.01), clamped to [0, 1], then scaled by NdL and the light colour. Diffuse is NdL * InvPi *
     * colour, weighted by (1 - F). Fresnel here is evaluated with LdH. The builder, the Fresnel
     * call and the closing text are passed separately to appendAndGet.
     */
    PONCTUAL_LIGHTING("ponctual_light",
            SharedHelpers.appendAndGet(newBuilderFrom(
                    "   void ponctual_light("
                    + "in ").append(ShaderStruct.PONCTUAL_LIGHT_STRUCT.getName())
            .append(" light,"
                    + "in ").append(shader2.ShaderStruct.FRAGMENT_DATA_INPUT.var("pos")).append(","     // Input: Geometric point data
                    + "in ").append(shader2.ShaderStruct.MATERIAL_INPUT.getName())
            .append(" material,"                                             // Input: Material shading properties
                    + "inout ").append(shader2.ShaderStruct.LIGHT_CALCULATION_OUTPUT.getName())
            .append(" result   ) {                                                                             \n"  // Output: Resultant color of the full light equation
                    + "       vec3 L  = normalize(                                                                               light.position +                                                                   light.followCamera * u_cameraPosition.xyz -                                        v_position                                                                   );                                                               \n"
                    + "       float alpha = linearRoughness(material.roughness);                   \n"
                    + "       vec3 H  = normalize(pos.V + L);                                             \n"
                    + "       float NdV = abs(dot(pos.N, pos.V)) + 0.00001;                                   \n"
                    + "       float NdL = max(dot(pos.N, L), 0.0);                                        \n"
                    + "       float LdH = max(dot(L, H), 0.0);                                        \n"
                    + "       float NdH = max(dot(pos.N, H), 0.0);                                        \n"
                    + "       float VdH = max(dot(pos.V, H), 0.0);                                        \n"
                    + "       float D = ").append(shader2.ShaderFunction.GGX_ISOTROPIC_DISTRIB.call("alpha", "NdH")).append(";\n"
                    + "       float G = ").append(shader2.ShaderFunction.SMITH_SCHLICK_GGX.call("NdV", "alpha")).append("*").append(shader2.ShaderFunction.SMITH_SCHLICK_GGX.call("NdL", "alpha")).append(";\n"
                    + "       vec3 F  = "),
            shader2.ShaderFunction.FRESNEL_SCHLICK.call("LdH", "material.F0"),
            ";\n"
                    + "       result.specularColor += NdL * light.color * clamp(D * G * F / max( 4.0 * (NdV * NdL), 0.01), 0., 1.); \n"
                    + "       result.diffuseColor += NdL * InvPi * light.color * (vec3(1.0) - F);                  \n"
                    + "   }                                                                               \n")),

    /**
     * Directional light. L is the normalized light.direction, and the struct's followCamera is not
     * read. Unlike the point light, NdV is clamped with max(dot, 0) and can reach zero; the 0.01
     * floor in the specular denominator keeps the division finite in that case. Fresnel is
     * evaluated with VdH.
     */
    DIRECTIONAL_LIGHTING("directional_light",
            SharedHelpers.appendAndGet(newBuilderFrom(
                    "   void directional_light("
                    + "in ").append(ShaderStruct.DIRECTIONAL_LIGHT_STRUCT.getName()).append(" light,"
                    + "in ").append(shader2.ShaderStruct.FRAGMENT_DATA_INPUT.var("pos")).append(","     // Input: Geometric point data
                    + "in ").append(shader2.ShaderStruct.MATERIAL_INPUT.getName())
                    .append(" material,"                                                     // Input: Material shading properties
                            + "inout ").append(shader2.ShaderStruct.LIGHT_CALCULATION_OUTPUT.getName()).append(" result   ) {                                                                      \n" // Output: Resultant color of the full light equation
                    + "       vec3 L  = normalize(light.direction);                                \n"
                    + "       float alpha = linearRoughness(material.roughness);                   \n"
                    + "       vec3 H  = normalize(pos.V + L);                                       \n"
                    + "       float NdV = max(dot(pos.N, pos.V), 0.0);                                  \n"
                    + "       float NdL = max(dot(pos.N, L), 0.0);                                  \n"
                    + "       float LdH = max(dot(L, H), 0.0);                                          \n"
                    + "       float NdH = max(dot(pos.N, H), 0.0);                                  \n"
                    + "       float VdH = max(dot(pos.V, H), 0.0);                                  \n"
                    + "       float D = ").append(shader2.ShaderFunction.GGX_ISOTROPIC_DISTRIB.call("alpha", "NdH")).append(";\n"
                    + "       float G = ").append(shader2.ShaderFunction.SMITH_SCHLICK_GGX.call("NdV", "alpha")).append("*").append(shader2.ShaderFunction.SMITH_SCHLICK_GGX.call("NdL", "alpha")).append(";\n"
                    + "       vec3 F  = "),
            shader2.ShaderFunction.FRESNEL_SCHLICK.call("VdH", "material.F0"),
            ";\n"
                    + "       result.specularColor += NdL * light.color * clamp(D * G * F / max( 4.0 * (NdV * NdL), 0.01), 0., 1.); \n"
                    + "       result.diffuseColor += NdL * InvPi * light.color * (vec3(1.0) - F);           \n"
                    + "   }                                                                        \n")),
    ;

    /**
     * GLSL identifier used for calls. It must match the function name written inside
     * shaderFunction, or generated calls will not resolve.
     */
    private final String functionName;
    /**
     * Complete GLSL definition text, fixed at enum initialization.
     */
    private final String shaderFunction;

    ShaderFunction(String functionName, String shaderFunction) {
        this.functionName = functionName;
        this.shaderFunction = shaderFunction;
    }

    /**
     * Produces only the call text by passing the name and arguments to ApiMapping.call. The shader
     * still needs this function's define() output for the call to compile.
     */
    public String call(String... args) {
        return ApiMapping.call(functionName, args);
    }

    public String define() {
        return shaderFunction;
    }

    /**
     * Same value that call() uses as the function name.
     */
    @Override public String getName() {
        return functionName;
    }
}
