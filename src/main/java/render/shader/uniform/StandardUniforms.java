/*
 * Defines the filters and value writers for the standard material uniforms, keyed on libGDX
 * ColorAttribute, FloatAttribute and TextureAttribute types plus one alpha-mask id from
 * TextureSource. Each RenderableFilter couples a shader uniform name with the attribute type it
 * reads. Each setter is a ModeSwitchPass whose render method receives the shader, the uniform's
 * index and the renderable's combined attributes, looks up one attribute and writes it with
 * shader.set. Filters and setters are static singletons shared by every shader that registers
 * them, and none keeps state between calls. Colour and shininess setters dereference their
 * attribute without a null check, while texture and UV setters skip the write when the texture is
 * absent.
 */
package render.shader.uniform;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.ModeSwitchPass;
import app.render.shader.RenderableFilter;
import material.TextureSource;

/**
 * Static holder only. MaterialUniformRegistrar's variant 0 pairs each filter below with the setter
 * for the same channel and kind.
 */
public final class StandardUniforms {
    // Shininess (scalar)
    public static final RenderableFilter shininess =
            new RenderableFilter("u_shininess", FloatAttribute.Shininess);

    /**
     * A channel has up to three filters: a colour, a texture sampler and a UV transform. The last
     * two are keyed to the same TextureAttribute type because both read the one attribute.
     */
    public static final RenderableFilter diffuseColor =
            new RenderableFilter("u_diffuseColor", ColorAttribute.Diffuse);
    public static final RenderableFilter diffuseTexture =
            new RenderableFilter("u_diffuseTexture", TextureAttribute.Diffuse);
    /**
     * Shares TextureAttribute.Diffuse with diffuseTexture. That filter drives the sampler, while
     * this one carries the offset/scale vec4 taken from the same attribute.
     */
    public static final RenderableFilter diffuseUvTransform =
            new RenderableFilter("u_diffuseUVTransform", TextureAttribute.Diffuse);

    public static final RenderableFilter specularColor =
            new RenderableFilter("u_specularColor", ColorAttribute.Specular);
    public static final RenderableFilter specularTexture =
            new RenderableFilter("u_specularTexture", TextureAttribute.Specular);
    public static final RenderableFilter specularUvTransform =
            new RenderableFilter("u_specularUVTransform", TextureAttribute.Specular);

    public static final RenderableFilter emissiveColor =
            new RenderableFilter("u_emissiveColor", ColorAttribute.Emissive);
    public static final RenderableFilter emissiveTexture =
            new RenderableFilter("u_emissiveTexture", TextureAttribute.Emissive);
    public static final RenderableFilter emissiveUvTransform =
            new RenderableFilter("u_emissiveUVTransform", TextureAttribute.Emissive);

    public static final RenderableFilter reflectionColor =
            new RenderableFilter("u_reflectionColor", ColorAttribute.Reflection);
    public static final RenderableFilter reflectionTexture =
            new RenderableFilter("u_reflectionTexture", TextureAttribute.Reflection);
    public static final RenderableFilter reflectionUvTransform =
            new RenderableFilter("u_reflectionUVTransform", TextureAttribute.Reflection);

    /**
     * The normal, bump and ambient channels have no colour filter, only a sampler and a UV
     * transform.
     */
    public static final RenderableFilter normalTexture =
            new RenderableFilter("u_normalTexture", TextureAttribute.Normal);
    public static final RenderableFilter normalUvTransform =
            new RenderableFilter("u_normalUVTransform", TextureAttribute.Normal);

    /**
     * Keyed on TextureAttribute.Bump but named u_secondNormalTexture and
     * u_secondNormalUVTransform, so the shader sees the bump map under the second-normal names.
     */
    public static final RenderableFilter bumpTexture =
            new RenderableFilter("u_secondNormalTexture", TextureAttribute.Bump);
    public static final RenderableFilter bumpUvTransform =
            new RenderableFilter("u_secondNormalUVTransform", TextureAttribute.Bump);

    public static final RenderableFilter ambientTexture =
            new RenderableFilter("u_ambientTexture", TextureAttribute.Ambient);
    public static final RenderableFilter ambientUvTransform =
            new RenderableFilter("u_ambientUVTransform", TextureAttribute.Ambient);

    /**
     * The alpha mask is keyed on TextureSource.alphaMaskId rather than a TextureAttribute
     * constant. Its two setters look the attribute up by that same id.
     */
    public static final RenderableFilter alphaMask =
            new RenderableFilter("u_alphaMask", TextureSource.alphaMaskId);
    public static final RenderableFilter alphaMaskUvTransform =
            new RenderableFilter("u_alphaMaskUVTransform", TextureSource.alphaMaskId);

    /**
     * There is one setter for each filter above. MaterialUniformRegistrar registers them in matching
     * pairs, so adding a filter without its setter leaves the uniform unfed.
     */
    public static final ShininessSetter shininessSetter = new ShininessSetter();

    public static final DiffuseColorSetter diffuseColorSetter = new DiffuseColorSetter();
    public static final DiffuseTextureBinder diffuseTextureBinder = new DiffuseTextureBinder();
    public static final DiffuseUvSetter diffuseUvSetter = new DiffuseUvSetter();

    public static final SpecularColorSetter specularColorSetter = new SpecularColorSetter();
    public static final SpecularTextureBinder specularTextureBinder = new SpecularTextureBinder();
    public static final SpecularUvSetter specularUvSetter = new SpecularUvSetter();

    public static final EmissiveColorSetter emissiveColorSetter = new EmissiveColorSetter();
    public static final EmissiveTextureBinder emissiveTextureBinder = new EmissiveTextureBinder();
    public static final EmissiveUvSetter emissiveUvSetter = new EmissiveUvSetter();

    public static final ReflectionColorSetter reflectionColorSetter = new ReflectionColorSetter();
    public static final ReflectionTextureBinder reflectionTextureBinder = new ReflectionTextureBinder();
    public static final ReflectionUvSetter reflectionUvSetter = new ReflectionUvSetter();

    public static final NormalTextureBinder normalTextureBinder = new NormalTextureBinder();
    public static final NormalUvSetter normalUvSetter = new NormalUvSetter();

    public static final BumpTextureBinder bumpTextureBinder = new BumpTextureBinder();
    public static final BumpUvSetter bumpUvSetter = new BumpUvSetter();

    public static final AmbientTextureBinder ambientTextureBinder = new AmbientTextureBinder();
    public static final AmbientUvSetter ambientUvSetter = new AmbientUvSetter();

    public static final AlphaMaskTextureBinder alphaMaskTextureBinder = new AlphaMaskTextureBinder();
    public static final AlphaMaskUvSetter alphaMaskUvSetter = new AlphaMaskUvSetter();

    /**
     * Writes the Shininess FloatAttribute's value as one float. There is no null check, so an
     * absent attribute throws a NullPointerException when .value is read.
     */
    private static final class ShininessSetter extends ModeSwitchPass {
        ShininessSetter() {
            // Every setter in this file passes the same argument, 1, to the ModeSwitchPass
            // constructor.
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            // The cast assumes whatever is stored under FloatAttribute.Shininess is a
            // FloatAttribute; any other type throws ClassCastException.
            shader.set(uniformIndex,
                    ((FloatAttribute) combinedAttributes.get(FloatAttribute.Shininess)).value);
        }
    }

    /**
     * Sends the Diffuse ColorAttribute's color to the uniform. Like the other colour setters, it
     * relies on that attribute being present in the combined attributes.
     */
    private static final class DiffuseColorSetter extends ModeSwitchPass {
        DiffuseColorSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            shader.set(uniformIndex,
                    ((ColorAttribute) combinedAttributes.get(ColorAttribute.Diffuse)).color);
        }
    }

    /**
     * Binds the diffuse texture's descriptor through the shader context's texture binder, then
     * writes the value bind returns into the sampler uniform.
     */
    private static final class DiffuseTextureBinder extends ModeSwitchPass {
        DiffuseTextureBinder() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            final TextureAttribute textureAttr =
                    (TextureAttribute) combinedAttributes.get(TextureAttribute.Diffuse);
            // With no diffuse texture, set is never called, so the uniform keeps whatever value it
            // held from earlier draws.
            if (textureAttr != null)
                shader.set(uniformIndex, shader.context.textureBinder.bind(textureAttr.textureDescription));
        }
    }

    /**
     * Packs the diffuse texture's transform into four floats in the order offsetU, offsetV,
     * scaleU, scaleV. For example, offset (0.25, 0) with scale (0.5, 1) sends (0.25, 0, 0.5, 1).
     */
    private static final class DiffuseUvSetter extends ModeSwitchPass {
        DiffuseUvSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            final TextureAttribute textureAttr =
                    (TextureAttribute) combinedAttributes.get(TextureAttribute.Diffuse);
            // Uses the same null test as DiffuseTextureBinder on the same attribute, so a
            // channel's sampler and transform are either both written or both left alone.
            if (textureAttr != null)
                shader.set(uniformIndex,
                        textureAttr.offsetU, textureAttr.offsetV,
                        textureAttr.scaleU, textureAttr.scaleV);
        }
    }

    /**
     * Reads ColorAttribute.Specular with no null check, following the diffuse colour pattern.
     */
    private static final class SpecularColorSetter extends ModeSwitchPass {
        SpecularColorSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            shader.set(uniformIndex,
                    ((ColorAttribute) combinedAttributes.get(ColorAttribute.Specular)).color);
        }
    }

    /**
     * Specular counterpart of DiffuseTextureBinder. A missing Specular texture leaves the sampler
     * unwritten.
     */
    private static final class SpecularTextureBinder extends ModeSwitchPass {
        SpecularTextureBinder() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            final TextureAttribute textureAttr =
                    (TextureAttribute) combinedAttributes.get(TextureAttribute.Specular);
            if (textureAttr != null)
                shader.set(uniformIndex, shader.context.textureBinder.bind(textureAttr.textureDescription));
        }
    }

    /**
     * Sends the Specular texture's offset and scale. For example, offset (0, 0.5) with scale (1,
     * 0.5) arrives as (0, 0.5, 1, 0.5).
     */
    private static final class SpecularUvSetter extends ModeSwitchPass {
        SpecularUvSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            final TextureAttribute textureAttr =
                    (TextureAttribute) combinedAttributes.get(TextureAttribute.Specular);
            if (textureAttr != null)
                shader.set(uniformIndex,
                        textureAttr.offsetU, textureAttr.offsetV,
                        textureAttr.scaleU, textureAttr.scaleV);
        }
    }

    /**
     * Reads ColorAttribute.Emissive with no null check.
     */
    private static final class EmissiveColorSetter extends ModeSwitchPass {
        EmissiveColorSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            shader.set(uniformIndex,
                    ((ColorAttribute) combinedAttributes.get(ColorAttribute.Emissive)).color);
        }
    }

    /**
     * Binds the Emissive texture and writes the bound value into the sampler uniform. When the
     * attribute is absent, nothing is bound or written.
     */
    private static final class EmissiveTextureBinder extends ModeSwitchPass {
        EmissiveTextureBinder() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            final TextureAttribute textureAttr =
                    (TextureAttribute) combinedAttributes.get(TextureAttribute.Emissive);
            if (textureAttr != null)
                shader.set(uniformIndex, shader.context.textureBinder.bind(textureAttr.textureDescription));
        }
    }

    /**
     * Emissive UV transform, using the same offset-then-scale packing as the other UV setters.
     */
    private static final class EmissiveUvSetter extends ModeSwitchPass {
        EmissiveUvSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            final TextureAttribute textureAttr =
                    (TextureAttribute) combinedAttributes.get(TextureAttribute.Emissive);
            if (textureAttr != null)
                shader.set(uniformIndex,
                        textureAttr.offsetU, textureAttr.offsetV,
                        textureAttr.scaleU, textureAttr.scaleV);
        }
    }

    /**
     * Reads ColorAttribute.Reflection with no null check, so a shader registering reflectionColor
     * needs that attribute on each renderable it draws.
     */
    private static final class ReflectionColorSetter extends ModeSwitchPass {
        ReflectionColorSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            shader.set(uniformIndex,
                    ((ColorAttribute) combinedAttributes.get(ColorAttribute.Reflection)).color);
        }
    }

    /**
     * Binds the Reflection texture into its sampler only when the attribute exists.
     */
    private static final class ReflectionTextureBinder extends ModeSwitchPass {
        ReflectionTextureBinder() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            final TextureAttribute textureAttr =
                    (TextureAttribute) combinedAttributes.get(TextureAttribute.Reflection);
            if (textureAttr != null)
                shader.set(uniformIndex, shader.context.textureBinder.bind(textureAttr.textureDescription));
        }
    }

    /**
     * Writes the Reflection texture's (offsetU, offsetV, scaleU, scaleV). It is skipped together
     * with the binder when the attribute is missing.
     */
    private static final class ReflectionUvSetter extends ModeSwitchPass {
        ReflectionUvSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            final TextureAttribute textureAttr =
                    (TextureAttribute) combinedAttributes.get(TextureAttribute.Reflection);
            if (textureAttr != null)
                shader.set(uniformIndex,
                        textureAttr.offsetU, textureAttr.offsetV,
                        textureAttr.scaleU, textureAttr.scaleV);
        }
    }

    /**
     * Normal-map sampler. It has no colour partner, so this and NormalUvSetter are the whole
     * normal channel.
     */
    private static final class NormalTextureBinder extends ModeSwitchPass {
        NormalTextureBinder() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            final TextureAttribute textureAttr =
                    (TextureAttribute) combinedAttributes.get(TextureAttribute.Normal);
            if (textureAttr != null)
                shader.set(uniformIndex, shader.context.textureBinder.bind(textureAttr.textureDescription));
        }
    }

    /**
     * Normal-map UV transform. With default offset 0 and scale 1 it sends (0, 0, 1, 1).
     */
    private static final class NormalUvSetter extends ModeSwitchPass {
        NormalUvSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            final TextureAttribute textureAttr =
                    (TextureAttribute) combinedAttributes.get(TextureAttribute.Normal);
            if (textureAttr != null)
                shader.set(uniformIndex,
                        textureAttr.offsetU, textureAttr.offsetV,
                        textureAttr.scaleU, textureAttr.scaleV);
        }
    }

    /**
     * Binds the Bump texture into the uniform named u_secondNormalTexture.
     */
    private static final class BumpTextureBinder extends ModeSwitchPass {
        BumpTextureBinder() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            // The cast requires the attribute stored under Bump to be a TextureSource or null; a
            // plain TextureAttribute there throws ClassCastException. Assigning the result to a
            // TextureAttribute compiles because TextureSource extends it.
            final TextureAttribute textureAttr =
                    (TextureSource) combinedAttributes.get(TextureAttribute.Bump);
            if (textureAttr != null)
                shader.set(uniformIndex, shader.context.textureBinder.bind(textureAttr.textureDescription));
        }
    }

    /**
     * Bump UV transform, feeding u_secondNormalUVTransform.
     */
    private static final class BumpUvSetter extends ModeSwitchPass {
        BumpUvSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            // Same TextureSource cast requirement as BumpTextureBinder, so both bump setters
            // succeed or fail on the same attribute.
            final TextureAttribute textureAttr =
                    (TextureSource) combinedAttributes.get(TextureAttribute.Bump);
            if (textureAttr != null)
                shader.set(uniformIndex,
                        textureAttr.offsetU, textureAttr.offsetV,
                        textureAttr.scaleU, textureAttr.scaleV);
        }
    }

    /**
     * Binds the Ambient texture when present. Ambient has no colour filter in this class.
     */
    private static final class AmbientTextureBinder extends ModeSwitchPass {
        AmbientTextureBinder() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            final TextureAttribute textureAttr =
                    (TextureAttribute) combinedAttributes.get(TextureAttribute.Ambient);
            if (textureAttr != null)
                shader.set(uniformIndex, shader.context.textureBinder.bind(textureAttr.textureDescription));
        }
    }

    /**
     * Ambient UV transform in offset-then-scale order.
     */
    private static final class AmbientUvSetter extends ModeSwitchPass {
        AmbientUvSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            final TextureAttribute textureAttr =
                    (TextureAttribute) combinedAttributes.get(TextureAttribute.Ambient);
            if (textureAttr != null)
                shader.set(uniformIndex,
                        textureAttr.offsetU, textureAttr.offsetV,
                        textureAttr.scaleU, textureAttr.scaleV);
        }
    }

    /**
     * Binds the alpha-mask texture, looked up by TextureSource.alphaMaskId instead of a libGDX
     * attribute constant.
     */
    private static final class AlphaMaskTextureBinder extends ModeSwitchPass {
        AlphaMaskTextureBinder() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            // The attribute under alphaMaskId must be a TextureSource or null for this cast to
            // pass.
            final TextureAttribute textureAttr =
                    (TextureSource) combinedAttributes.get(TextureSource.alphaMaskId);
            if (textureAttr != null)
                shader.set(uniformIndex, shader.context.textureBinder.bind(textureAttr.textureDescription));
        }
    }

    /**
     * Alpha-mask UV transform. It reads the same id and applies the same cast as the binder, so
     * the two stay in step.
     */
    private static final class AlphaMaskUvSetter extends ModeSwitchPass {
        AlphaMaskUvSetter() {
            super(1);
        }

        @Override
        public void render(InnerBaseShader shader,
                          int uniformIndex,
                          Renderable renderable,
                          Attributes combinedAttributes) {
            // A missing alpha mask skips the write, leaving the uniform at its previous value.
            final TextureAttribute textureAttr =
                    (TextureSource) combinedAttributes.get(TextureSource.alphaMaskId);
            if (textureAttr != null)
                shader.set(uniformIndex,
                        textureAttr.offsetU, textureAttr.offsetV,
                        textureAttr.scaleU, textureAttr.scaleV);
        }
    }
}
