/*
 * Connects a shader's material uniforms to the objects that feed them. The set it wires is picked
 * by an integer variant fixed at construction. Each register call hands the shader a
 * RenderableFilter, which names the uniform and the attribute it reads, along with a setter that
 * writes the value at render time. Variant 0 draws almost entirely on StandardUniforms, while
 * every other variant draws on MaterialUniforms. Both branches end with the same two
 * MaterialUniforms rotation pairs. Nothing reaches the shader until registerUniforms is called.
 */
package render.shader.uniform;

import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.material.MaterialUniforms;

public class MaterialUniformRegistrar {
    /**
     * Selects the registration set: 0 picks the StandardUniforms-based branch, and any other
     * value, negative ones included, falls to the default branch.
     */
    public final int variant;
    /**
     * Shader that receives every register call; it is passed in and stored, not created here.
     */
    public final InnerBaseShader shader;

    /**
     * Registers filter/setter pairs in the order written. Variant 0 makes 23 calls and the default
     * branch makes 20. Calling it twice on one shader repeats all of those calls.
     */
    public void registerUniforms() {
        switch (variant) {
            // Variant 0 covers 21 StandardUniforms pairs plus two MaterialUniforms rotations. Only
            // this branch feeds shininess, specular and reflection uniforms.
            case 0:
                // Standard Uniforms
                shader.register(StandardUniforms.shininess, StandardUniforms.shininessSetter);

                shader.register(StandardUniforms.diffuseColor, StandardUniforms.diffuseColorSetter);
                shader.register(StandardUniforms.diffuseTexture, StandardUniforms.diffuseTextureBinder);
                shader.register(StandardUniforms.diffuseUvTransform, StandardUniforms.diffuseUvSetter);

                shader.register(StandardUniforms.specularColor, StandardUniforms.specularColorSetter);
                shader.register(StandardUniforms.specularTexture, StandardUniforms.specularTextureBinder);
                shader.register(StandardUniforms.specularUvTransform, StandardUniforms.specularUvSetter);

                shader.register(StandardUniforms.emissiveColor, StandardUniforms.emissiveColorSetter);
                shader.register(StandardUniforms.emissiveTexture, StandardUniforms.emissiveTextureBinder);
                shader.register(StandardUniforms.emissiveUvTransform, StandardUniforms.emissiveUvSetter);

                shader.register(StandardUniforms.reflectionColor, StandardUniforms.reflectionColorSetter);
                shader.register(StandardUniforms.reflectionTexture, StandardUniforms.reflectionTextureBinder);
                shader.register(StandardUniforms.reflectionUvTransform, StandardUniforms.reflectionUvSetter);

                shader.register(StandardUniforms.normalTexture, StandardUniforms.normalTextureBinder);
                shader.register(StandardUniforms.normalUvTransform, StandardUniforms.normalUvSetter);

                // StandardUniforms.bumpTexture targets the uniform name u_secondNormalTexture, so
                // a shader for this variant samples the bump map under that name.
                shader.register(StandardUniforms.bumpTexture, StandardUniforms.bumpTextureBinder);
                shader.register(StandardUniforms.bumpUvTransform, StandardUniforms.bumpUvSetter);

                shader.register(StandardUniforms.ambientTexture, StandardUniforms.ambientTextureBinder);
                shader.register(StandardUniforms.ambientUvTransform, StandardUniforms.ambientUvSetter);

                shader.register(StandardUniforms.alphaMask, StandardUniforms.alphaMaskTextureBinder);
                shader.register(StandardUniforms.alphaMaskUvTransform, StandardUniforms.alphaMaskUvSetter);

                // Custom Uniforms
                shader.register(MaterialUniforms.textureRotation, MaterialUniforms.textureRotationSetter);
                // In both branches tangentRotation is paired with rotationRadiansSetter, not with
                // a setter of matching name, so a rename must keep these two together.
                shader.register(MaterialUniforms.tangentRotation, MaterialUniforms.rotationRadiansSetter);
                break;
            // Any variant other than 0 lands here. It adds coefficient and atlas transforms and a
            // second normal texture, but registers no shininess, specular or reflection uniform.
            default:
                shader.register(MaterialUniforms.diffuseColor, MaterialUniforms.diffuseColorSetter);
                shader.register(MaterialUniforms.diffuseCoeff, MaterialUniforms.diffuseCoeffSetter);
                shader.register(MaterialUniforms.diffuseTexture, MaterialUniforms.diffuseTextureSetter);
                shader.register(MaterialUniforms.diffuseUVTransform, MaterialUniforms.diffuseUVSetter);
                shader.register(MaterialUniforms.diffuseUVAtlasTransform, MaterialUniforms.diffuseUVAtlasSetter);

                shader.register(MaterialUniforms.emissiveColor, MaterialUniforms.emissiveColorSetter);
                shader.register(MaterialUniforms.emissiveTexture, MaterialUniforms.emissiveTextureSetter);
                shader.register(MaterialUniforms.emissiveUVTransform, MaterialUniforms.emissiveUVSetter);
                shader.register(MaterialUniforms.emissiveUVAtlasTransform, MaterialUniforms.emissiveUVAtlasSetter);

                shader.register(MaterialUniforms.normalTexture, MaterialUniforms.normalTextureSetter );
                shader.register(MaterialUniforms.normalUVTransform, MaterialUniforms.normalUVSetter);
                shader.register(MaterialUniforms.normalUVAtlasTransform, MaterialUniforms.normalUVAtlasSetter);

                shader.register(MaterialUniforms.secondNormalTexture, MaterialUniforms.secondNormalTextureSetter );
                shader.register(MaterialUniforms.secondNormalUVTransform, MaterialUniforms.secondNormalUVSetter);

                shader.register(MaterialUniforms.ambientTexture, MaterialUniforms.ambientTextureSetter);
                shader.register(MaterialUniforms.ambientUVTransform, MaterialUniforms.ambientUVSetter);

                shader.register(MaterialUniforms.alphaMask, MaterialUniforms.alphaMaskTextureSetter);
                shader.register(MaterialUniforms.alphaMaskUVTransform, MaterialUniforms.alphaMaskUVSetter);

                shader.register(MaterialUniforms.textureRotation, MaterialUniforms.textureRotationSetter);
                shader.register(MaterialUniforms.tangentRotation, MaterialUniforms.rotationRadiansSetter);
                break;
        }
    }

    /**
     * Only stores its arguments; no uniform is registered until registerUniforms runs.
     */
    public MaterialUniformRegistrar(InnerBaseShader shader, int variant) {
        this.variant = variant;
        this.shader = shader;
    }
}
