/*
 * Holds GLSL struct declarations used as parameter types by the lighting functions. Each constant
 * pairs a struct name with its source text. ShaderFunction inserts getName() into its function
 * signatures, so these definitions must appear in a shader before those functions. var builds a
 * variable declaration of the struct type through a shared helper.
 */
package app.shader4;

import shader2.NamedShaderElement;

public enum ShaderStruct implements NamedShaderElement.StructElement {
    /**
     * The three texture, coefficient and offset slots are indexed 0 to 2 by the image-based
     * lighting function, and diffuseSH holds one matrix per colour channel. lutTexture exists only
     * when useLutTexture is defined, the same macro the function tests before sampling it.
     */
    IBL_LIGHT_STRUCT("ImageBasedLight",
                    "   struct ImageBasedLight {                                            \n"
                    + "       samplerCube envTexture[3];                                      \n"
                    + "       float envCoeffs[3];                                             \n"
                    + "       float envOffsets[3];                                             \n"
                    + "       #ifdef useLutTexture                                            \n"
                    + "           sampler2D lutTexture;                                       \n"
                    + "       #endif                                                          \n"
                    + "       mat4 diffuseSH[3];                                              \n"
                    + "   };                                                                  \n"),

    /**
     * followCamera is a float multiplier on the camera position, not a boolean.
     */
    PONCTUAL_LIGHT_STRUCT("PonctualLight",
                    "   struct PonctualLight {                                              \n"
                    + "       vec3 color;                                                     \n"
                    + "       vec3 position;                                                  \n"
                    + "       float followCamera;                                             \n"
                    + "   };                                                                  \n"),

    /**
     * The point-light calculation adds followCamera to the light position, but the
     * directional-light function reads only color and direction.
     */
    DIRECTIONAL_LIGHT_STRUCT("DirectionalLight",
                    "   struct DirectionalLight {                                           \n"
                    + "       vec3 color;                                                     \n"
                    + "       vec3 direction;                                                 \n"
                    + "       float followCamera;                                             \n"
                    + "   };                                                                  \n"),
    ;


    /**
     * Must equal the identifier declared inside shaderStruct, since callers paste it in as a GLSL
     * type name.
     */
    private final String name;
    private final String shaderStruct;

    ShaderStruct(String name, String shaderStruct) {
        this.name = name;
        this.shaderStruct = shaderStruct;
    }
    public String define() {
        return shaderStruct;
    }

    @Override public String getName() {
        return name;
    }

    /**
     * Delegates to SharedHelpers.declaration with this struct and the given variable name to build
     * a declaration of this type.
     */
    public String var(String varName) {
        return android.support.v4.media.SharedHelpers.declaration(this, varName);
    }
}
