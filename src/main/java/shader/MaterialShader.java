/*
 * Base for the shading-model shaders. It adds defines for a shared reflection map, texture
 * rotation and the HBM model. At configure time it records the attribute mask and the UV set of
 * each texture, and canRender rejects renderables that no longer match them. configure also
 * registers the alpha-test, opacity and three tone uniforms. init briefly lends the static
 * reflection map to the material. render turns override attributes into blending, culling, depth
 * and stencil state before delegating. Subclasses call super in each of these stages.
 */
package shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import app.engine.EngineManager;
import app.math.vector.Vector32;
import app.render.shader.RenderableFilter;
import app.render.shader.ShaderSpec;
import material.FloatSource;
import material.TextureSource;
import pipeline.RenderPipeline;
import render.ShaderRenderer;

import java.util.HashMap;

/**
 * Base shader for material-driven rendering: adds the defines, uniforms and
 * render states shared by all shading models.
 */
public class MaterialShader extends render.shader.MaterialShader {
    /**
     * A gray of 0.25 per channel. The luminosity setter reads it for materials with shade version
     * 30 or higher.
     */
    public static final Vector32 defaultAmbientColor = new Vector32(.25f, .25f, .25f);

    /**
     * Shared by every instance. When set, it is injected into materials and overrides that lack
     * their own reflection texture.
     */
    public static TextureSource reflectionMap;

    public final EngineManager.Quality environmentConfig;
    /**
     * Set in configure and always includes requiredMask. canRender compares it bit for bit with
     * the renderable's current mask.
     */
    public long attributesMask;
    public HashMap<Long, Integer> uvIndexByType;
    public boolean hbmModel;
    public int alphaTestUniform;
    public int opacityUniform;

    public MaterialShader(final Renderable renderable, final ShaderSpec spec) {
        super(renderable, spec);
        // Turns off libGDX's pedantic mode, so setting a uniform the compiled program lacks does
        // not throw.
        ShaderProgram.pedantic = false;

        this.environmentConfig = spec.stage;
    }

    @Override
    public String buildDefines(final Renderable renderable, final ShaderSpec spec) {
        final StringBuilder builder = new StringBuilder("");

        final RenderPipeline.RenderInfo options = ((ShaderRenderer.RenderUserData) renderable.userData).options;

        // The flag is emitted only when the material has no reflection texture of its own. These
        // are the same cases in which init and render add the shared map.
        if (reflectionMap != null && !renderable.material.has(TextureAttribute.Reflection)) {
            builder.append("#define reflectionEnvMapFlag\n");
        }

        if (renderable.material.has(FloatSource.textureRotationId)) {
            builder.append("#define textureRotationFlag\n");
        }

        if (options != null && options.hbmModel) {
            builder.append("#define HBMModelFlag\n");
        }

        builder.append(super.buildDefines (renderable,  spec));

        return builder.toString();
    }

    @Override
    public boolean canRender(final Renderable renderable) {
        final RenderPipeline.RenderInfo options = ((ShaderRenderer.RenderUserData) renderable.userData).options;

        final Attributes environment = renderable.environment;
        long expected = 0;
        long mask = environment != null ? environment.getMask() : 0;

        final Attributes attributes = renderable.material;
        // A texture bound to another UV set than at configure time leaves the expected mask empty
        uvCheck:
        {
            if (attributes != null) {
                for (final Attribute a : attributes) {
                    if (a.getClass() == TextureSource.class) {
                        final TextureSource t = (TextureSource) a;
                        if (t.enabled) {
                            // Check if same UV is used
                            final Integer uvIndex = uvIndexByType.get(a.type);
                            // The break skips the remaining attributes and the assignment below,
                            // so expected stays 0. The comparison can then pass only if the
                            // configured mask held nothing beyond requiredMask.
                            if (uvIndex == null || uvIndex != t.uvIndex) break uvCheck;
                        }
                    }

                    mask |= a.type;
                }
            }
            expected = mask;
        }

        // All conditions must hold: the same mask as configured, an engine quality equal to the
        // spec's stage, the same HBM setting, and a material id other than Material__Shadow.
        return super.canRender(renderable)
                && attributesMask == (expected | requiredMask)
                && EngineManager.getInstance().quality == environmentConfig
                && options.hbmModel == hbmModel
                && !renderable.material.id.equals("Material__Shadow");
    }

    /**
     * These bits are ORed into both the configured mask and the expected mask, so a material
     * without cull-face or depth-test attributes still matches.
     */
    public static final long requiredMask = IntAttribute.CullFace
            | DepthTestAttribute.Type;


    @Override
    public void configure(Renderable renderable, final ShaderSpec spec,  com.badlogic.gdx.graphics.glutils.ShaderProgram program) {
        final Attributes attribs = mergeAttributes(renderable);
        super.configure(renderable, spec, program);
        // For example, a merged mask holding only a diffuse bit D gives D | CullFace |
        // DepthTestAttribute.Type.
        attributesMask = attribs.getMask() | requiredMask;

        // Check that UV sets are consistent
        HashMap<Long, Integer> uvSets = new HashMap<>();
        Attributes attributes = renderable.material;
        if (attributes != null) {
            for (Attribute a : attributes) {
                if (a.getClass() == TextureSource.class) {
                    final TextureSource t = (TextureSource) a;
                    if (t.enabled) {
                        uvSets.put(t.type, t.uvIndex);
                    }
                }
            }
        }
        // The map is replaced on every configure rather than merged, so only the UV sets of the
        // latest configured renderable count.
        uvIndexByType = uvSets;

        alphaTestUniform = register(new RenderableFilter("u_alphaTest"));
        opacityUniform = register(new RenderableFilter("u_opacity", BlendingAttribute.Type));
        // Each tone uniform gets a setter object that computes its value per renderable from the
        // shade version and the engine state.
        register(new RenderableFilter("u_luminosity"), new LuminosityUniformSetter());
        register(new RenderableFilter("u_contrast"), new ContrastUniformSetter());
        register(new RenderableFilter("u_saturation"), new SaturationUniformSetter());
    }

    @Override
    public final void init(final ShaderProgram program, final Renderable renderable) {
        final ShaderRenderer.RenderUserData userData = (ShaderRenderer.RenderUserData) renderable.userData;
        if (userData != null) {
            this.hbmModel = userData.options.hbmModel;
        }

        if (reflectionMap != null && !renderable.material.has(TextureAttribute.Reflection)) {
            // The map is added before super.init so that the parent sees a reflection texture in
            // the material.
            renderable.material.set(reflectionMap);
        }

        super.init(program, renderable);

        // Take the shared reflection map back out of the material
        if (reflectionMap != null && renderable.material.get(TextureAttribute.Reflection) == reflectionMap) {
            renderable.material.remove(TextureAttribute.Reflection);
        }
    }

    @Override
    public void render(final Renderable renderable, final Attributes overrides) {
        if (renderable == null || renderable.userData == null) return;

        final RenderPipeline.RenderInfo options = ((ShaderRenderer.RenderUserData) renderable.userData).options;

        if (options.lineWidth > 0.f) {
            Gdx.gl.glLineWidth(options.lineWidth);
        }

        if (!overrides.has(BlendingAttribute.Type)) context.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // Given attributes must have higher priority
        int cullFace = GL20.GL_BACK;
        int depthFunc = GL20.GL_LEQUAL;
        float depthRangeNear = 0f;
        float depthRangeFar = 1f;
        boolean depthMask = true;

        // Each override replaces its part of the defaults. Whichever of the blending or depth-test
        // entries is visited last decides depthMask.
        for (final Attribute a : overrides) {
            final long type = a.type;
            if (BlendingAttribute.is(type)) {
                context.setBlending(true, ((BlendingAttribute)a).sourceFunction, ((BlendingAttribute)a).destFunction);
                set(opacityUniform, ((BlendingAttribute)a).opacity);
                // A blended surface writes depth only when the overrides also carry an alpha test.
                depthMask = overrides.has(FloatAttribute.AlphaTest);
            } else if ((type & IntAttribute.CullFace) == IntAttribute.CullFace) {
                cullFace = ((IntAttribute)a).value;
            } else if ((type & FloatAttribute.AlphaTest) == FloatAttribute.AlphaTest) {
                set(alphaTestUniform, ((FloatAttribute)a).value);
            } else if ((type & DepthTestAttribute.Type) == DepthTestAttribute.Type) {
                final DepthTestAttribute dta = (DepthTestAttribute)a;
                depthFunc = dta.depthFunc;
                depthRangeFar = dta.depthRangeFar;
                depthRangeNear = dta.depthRangeNear;
                depthMask = dta.depthMask;
            }
        }

        // Cull the front faces instead when the world transform mirrors the model
        if (cullFace == GL20.GL_BACK && renderable.worldTransform.det3x3() < 0) {
            // A negative determinant reverses triangle winding, so front culling removes the same
            // faces back culling would have removed without the mirror. An explicit non-back cull
            // face is kept.
            cullFace = GL20.GL_FRONT;
        }

        context.setCullFace(cullFace);
        context.setDepthTest(depthFunc, depthRangeNear, depthRangeFar);
        context.setDepthMask(depthMask);

        if (reflectionMap != null && !overrides.has(TextureAttribute.Reflection)) {
            // This writes into the caller's overrides, so the shared map stays on them after the
            // call.
            overrides.set(reflectionMap);
        }

        // Fragments pass the stencil test only where (buffer & stencilMask) equals (stencilRef &
        // stencilMask).
        Gdx.gl.glStencilFunc(GL20.GL_EQUAL, options.stencilRef, options.stencilMask);

        super.render(renderable, overrides);
    }

    @Override
    public final void begin(final Camera camera, final RenderContext context) {
        super.begin(camera, context);
    }
}
