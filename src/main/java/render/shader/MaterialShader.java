/*
 * Builds a libGDX shader program for one renderable. buildDefines turns the mesh's vertex
 * attributes into #define lines, which are put in front of the configured or default vertex and
 * fragment sources. configure then stores the program, the spec and the attribute mask, and
 * registers the uniforms. The renderable is held until init, which passes it to the base init and
 * then drops it. canRender accepts only meshes whose vertex attribute mask matches the one
 * captured at construction, and each begin adds the frame delta to a running time that is uploaded
 * as u_time.
 */
package render.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.util.ApiMapping;
import app.render.shader.RenderableFilter;
import app.render.shader.ShaderSpec;
import material.TextureSource;
import render.shader.uniform.UniformRegistrar;

public class MaterialShader extends InnerBaseShader{

    /**
     * Uniform handle for u_time. It is checked with has before use, because the program may not
     * declare it.
     */
    public int timeLocation;
    public ShaderSpec framebuffer;

    /**
     * Vertex attribute mask of the mesh this shader was built for.
     */
    public long vertexMask;

    /**
     * Seconds accumulated across begin calls; nothing here resets it.
     */
    public float elapsed;

    /**
     * One set is reused by every mergeAttributes call, so each call overwrites the set returned by
     * the previous one.
     */
    public final Attributes mergedAttributes = new Attributes();
    // Disabled TextureSource attributes are left out of the merged set.
    public final Attributes mergeAttributes(final Renderable renderable) {
        // Environment attributes go in first, so a material attribute of the same type replaces
        // them. The exact class check means subclasses of TextureSource are always included.
        mergedAttributes.clear();
        if (renderable.environment != null)
            mergedAttributes.set(renderable.environment);
        if (renderable.material != null) {
            for (Attribute attr : renderable.material) {
                if (attr.getClass() == TextureSource.class) {
                    if (((TextureSource)attr).enabled)
                        mergedAttributes.set(attr);
                } else
                    mergedAttributes.set(attr);
            }
        }
        return mergedAttributes;
    }

    @Override
    public void begin (final Camera camera, final RenderContext context) {
        super.begin(camera, context);
        if(this.has(timeLocation)){
            // The increment runs only when u_time exists, so elapsed stays 0 for programs without
            // that uniform.
            this.set(timeLocation, elapsed += Gdx.graphics.getDeltaTime());
        }
    }

    public MaterialShader(final Renderable renderable, final ShaderSpec config) {
        // The same define prefix leads both the vertex and the fragment source.
        final String defines = buildDefines(renderable, config);

        // The spec's label and variant supply the vertex and fragment sources. When either is
        // null, libGDX's default shader source is used instead.
        final String vertexShader = config.label == null ? DefaultShader.getDefaultVertexShader() : config.label;
        final String fragmentShader = config.variant == null ? DefaultShader.getDefaultFragmentShader() : config.variant;
        final ShaderProgram shaderProgram = new ShaderProgram(ApiMapping.concat(defines, vertexShader), ApiMapping.concat(defines, fragmentShader));

        configure(renderable, config, shaderProgram);
    }

    public String buildDefines(final Renderable renderable, final ShaderSpec config) {
        final com.badlogic.gdx.utils.StringBuilder prefix = new com.badlogic.gdx.utils.StringBuilder("");
        final long attributesMask = renderable.meshPart.mesh.getVertexAttributes().getMask();

        // Position, binormal, tangent and normal need their full bit set; color counts if either
        // the unpacked or the packed bit is present.
        if (hasFlag(attributesMask, VertexAttributes.Usage.Position))
            prefix.append("#define positionFlag\n");
        if ((attributesMask & (VertexAttributes.Usage.ColorUnpacked | VertexAttributes.Usage.ColorPacked)) != 0)
            prefix.append("#define colorFlag\n");
        if (hasFlag(attributesMask, VertexAttributes.Usage.BiNormal))
            prefix.append("#define binormalFlag\n");
        if (hasFlag(attributesMask, VertexAttributes.Usage.Tangent))
            prefix.append("#define tangentFlag\n");
        if (hasFlag(attributesMask, VertexAttributes.Usage.Normal))
            prefix.append("#define normalFlag\n");

        final int n = renderable.meshPart.mesh.getVertexAttributes().size();
        // Texture coordinates and bone weights get one define per attribute, numbered by unit. For
        // example, two UV sets with units 0 and 1 yield texCoord0Flag and texCoord1Flag.
        for (int i = 0; i < n; i++) {
            final VertexAttribute attr = renderable.meshPart.mesh.getVertexAttributes().get(i);
            if (attr.usage == VertexAttributes.Usage.TextureCoordinates) {
                prefix
                        .append("#define texCoord")
                        .append(String.valueOf(attr.unit))
                        .append("Flag\n");
            } else if (attr.usage == VertexAttributes.Usage.BoneWeight) {
                prefix
                        .append("#define boneWeight")
                        .append(String.valueOf(attr.unit))
                        .append("Flag\n");
            }
        }
        return prefix.toString();
    }

    public void configure(final Renderable renderable, final ShaderSpec config, final ShaderProgram shaderProgram) {

        this.framebuffer = config;
        this.program = shaderProgram;
        this.pendingRenderable = renderable;
        this.vertexMask = renderable.meshPart.mesh.getVertexAttributes().getMask();

        // u_time is registered between the two registrar passes, 0 and 1.
        new UniformRegistrar(this, 0).registerUniforms();
        timeLocation = register(new RenderableFilter("u_time"));
        new UniformRegistrar(this, 1).registerUniforms();
    }

    public Renderable pendingRenderable;
    @Override
    public final void init() {
        // configure must have run first to supply the program and renderable. Afterwards the
        // renderable reference is cleared, so a second init passes null.
        init(program, pendingRenderable);
        pendingRenderable = null;
    }

    public final boolean hasFlag(final long vertexAttributeMask, final long flag) {
        // True only when every bit of flag is set. For example, mask 0b1011 with flag 0b0011 gives
        // true, but with flag 0b0100 gives false.
        return (vertexAttributeMask & flag) == flag;
    }

    @Override
    public boolean canRender(final Renderable instance) {
        // The masks must be exactly equal, so a mesh with any extra or missing vertex attribute is
        // rejected.
        return vertexMask == instance.meshPart.mesh.getVertexAttributes().getMask();
    }

    @Override
    public final int compareTo(Shader other) {
        // Any non-null shader compares as equal, so sorting by this order keeps shaders as they
        // are; a null sorts after this one.
        if (other == null) {
            return -1;
        }

        return 0;
    }

    @Override
    public final boolean equals(final Object other) {
        // Equality is identity: only the same instance is equal.
        return (other instanceof MaterialShader && (((MaterialShader)other) == this));
    }

}
