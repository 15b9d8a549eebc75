/*
 * Builds GLSL preprocessor text once at class load. TEXCOORD_DECLARATIONS declares local texCoord0
 * to texCoord9 from their attributes, applying u_textureRotation when textureRotationFlag is
 * defined. Each per-texture snippet is guarded by its texture flag and assigns that texture's UV
 * varying from the first texCoord set the shader defines for it, usually through an
 * offset-and-scale uniform. Snippets built with useDeclaredCoords read texCoordN, so shader source
 * must place TEXCOORD_DECLARATIONS before them. The ambient snippet reads the raw attributes
 * instead and has no transform.
 */
package app.shader2;

import android.support.v4.media.session.SharedHelpers;
import app.util.ApiMapping;

public final class TextureShaderSnippets {

    public static final String DIFFUSE_UV;

    public static final String SPECULAR_UV;

    public static final String TEXCOORD_DECLARATIONS;

    public static final String NORMAL_UV;

    public static final String BUMP_UV;

    public static final String SHININESS_UV;

    public static final String AMBIENT_UV;

    public static final String EMISSIVE_UV;

    public static final String ALPHA_MASK_UV;

    public static final String METALLIC_ROUGHNESS_UV;

    public static final String ATLAS_UV;

    static {
        StringBuilder sb = new StringBuilder();
        // Ten sets, 0 to 9, matching the ten branches that uvSnippet emits.
        for (int i = 0; i < 10; i++) {
            sb.append("#ifdef textureRotationFlag\n");
            sb.append("    vec2 texCoord");
            sb.append(i);
            // The UV is extended to (u, v, 1) so a 3x3 matrix can rotate and translate it; only
            // .xy is kept.
            sb.append(" = (u_textureRotation * vec3(a_texCoord");
            sb.append(i);
            sb.append(", 1.0)).xy;\n");
            sb.append("#else \n");
            sb.append("    vec2 texCoord");
            sb.append(i);
            sb.append(" = a_texCoord");
            sb.append(i);
            sb.append(";\n");
            sb.append("#endif \n");
        }
        TEXCOORD_DECLARATIONS = sb.toString();
        DIFFUSE_UV = uvSnippet("diffuseTexture", "v_diffuseUV", "u_diffuseUVTransform", true);
        SPECULAR_UV = uvSnippet("specularTexture", "v_specularUV", "u_specularUVTransform", true);
        NORMAL_UV = uvSnippet("normalTexture", "v_normalUV", "u_normalUVTransform", true);
        BUMP_UV = uvSnippet("bumpTexture", "v_secondNormalUV", "u_secondNormalUVTransform", true);
        SHININESS_UV = uvSnippet("shininessTexture", "v_shininessUV", "u_shininessUVTransform", true);
        // Ambient reads a_texCoordN directly and has no transform, so texture rotation and UV
        // transforms never reach it.
        AMBIENT_UV = uvSnippet("ambientTexture", "v_ambientUV", null, false);
        EMISSIVE_UV = uvSnippet("emissiveTexture", "v_emissiveUV", "u_emissiveUVTransform", true);
        ALPHA_MASK_UV = uvSnippet("alphaMask", "v_alphaMaskUV", "u_alphaMaskUVTransform", true);
        METALLIC_ROUGHNESS_UV = uvSnippet("metallicRoughnessTexture", "v_metallicRoughnessUV", "u_metallicRoughnessUVTransform", true);
        ATLAS_UV = uvSnippet("atlasTexture", "v_atlasUV", "u_atlasUVTransform", true);
    }

    // Builds an #if/#elif chain assigning the texture's UV varying from whichever texCoord set is defined,
    // optionally applying the offset/scale transform uniform.
    public static String uvSnippet(String textureName, String uvVarying, String transformUniform, boolean useDeclaredCoords) {
        StringBuilder sb = new StringBuilder();
        String coordName = useDeclaredCoords ? "texCoord" : "a_texCoord";
        // The whole snippet sits inside a guard on the texture's own flag, such as
        // diffuseTextureFlag.
        ApiMapping.append(sb, "#ifdef ", textureName, "Flag\n");
        for (int i = 0; i < 10; i++) {
            // Only the first branch is #if and the rest are #elif, so when several sets are
            // defined the lowest index wins.
            sb.append(i == 0 ? "    #if " : "    #elif ");
            sb.append("defined(");
            sb.append(textureName);
            sb.append("TexCoord");
            sb.append(i);
            sb.append(")\n");
            if (transformUniform != null) {
                sb.append("        ");
                sb.append(uvVarying);
                sb.append(" = ");
                sb.append(transformUniform);
                // The uniform packs the offset in xy and the scale in zw; offset (0.5, 0.25),
                // scale (2, 2) and coordinate (0.1, 0.1) give (0.7, 0.45).
                sb.append(".xy + ");
                sb.append(coordName);
                sb.append(i);
                sb.append(" * ");
                sb.append(transformUniform);
                sb.append(".zw;\n");
            } else {
                sb.append("        ");
                sb.append(uvVarying);
                sb.append(" = ");
                sb.append(coordName);
                sb.append(i);
                sb.append(";\n");
            }
        }
        // Closes the inner chain, then the flag guard; if no TexCoordN define matches, the varying
        // is never assigned.
        return SharedHelpers.appendAndGet(sb, "    #endif\n", "#endif\n");
    }
}
