/*
 * Uploads shader uniforms and binds meshes for libGDX 3D rendering. Uniforms are registered by
 * name before init. init resolves each name to a program location, drops those whose filter
 * rejects the given renderable or that the program lacks, and sorts the rest into global and local
 * lists according to their pass. begin binds the program and runs the global passes once; each
 * render runs the local passes, binds the mesh if it changed and draws it; end unbinds the last
 * mesh. Passes upload values through the set overloads, by registration index.
 */
package com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;

import app.render.shader.RenderableFilter;
import app.render.shader.ShaderPass;

/**
 * The engine's copy of libGDX's BaseShader: uniforms are registered as a RenderableFilter (its tag is
 * the uniform name, its mask what a renderable must hold) with a ShaderPass that uploads the value.
 * An active pass is global (set once in begin), an inactive one is set per renderable.
 */
public abstract class InnerBaseShader implements Shader {
    /**
     * Parallel arrays indexed by registration index: uniforms holds the names, filters and passes
     * the matching filter and upload pass; register and init keep them aligned.
     */
    private final Array<String> uniforms = new Array<>();
    private final Array<RenderableFilter> filters = new Array<>();
    private final Array<ShaderPass> passes = new Array<>();
    /**
     * Null until init; after it, the program location of each registered uniform, or -1 when its
     * filter rejected the renderable or the program has no such uniform. Its being non-null is
     * what blocks further registration.
     */
    private int[] locations;
    /**
     * Registration indices that have both a location and a pass: global ones are uploaded once per
     * begin, local ones on every render.
     */
    private final IntArray globalUniforms = new IntArray();
    private final IntArray localUniforms = new IntArray();
    /**
     * Maps a vertex attribute key to its program attribute location, filled in init from the init
     * renderable's mesh.
     */
    private final IntIntMap attributes = new IntIntMap();

    public ShaderProgram program;
    public RenderContext context;
    public Camera camera;
    private Mesh currentMesh;
    /**
     * Shared buffer of attribute locations; between binds it holds those of the mesh last bound,
     * which unbind needs.
     */
    private final IntArray tempArray = new IntArray();
    private final Attributes combinedAttributes = new Attributes();

    public int register(final String alias, final RenderableFilter filter, final ShaderPass pass) {
        // Every registration has to happen before init, since init sizes the locations array from
        // the registrations.
        if (locations != null) throw new GdxRuntimeException("Cannot register an uniform after initialization");
        // Registering a name again replaces its filter and pass but keeps its index: registering
        // u_a, then u_b, then u_a again returns 0, 1, 0.
        final int existing = uniforms.indexOf(alias, false);
        if (existing >= 0) {
            filters.set(existing, filter);
            passes.set(existing, pass);
            return existing;
        }
        uniforms.add(alias);
        filters.add(filter);
        passes.add(pass);
        return uniforms.size - 1;
    }

    public int register(final RenderableFilter uniform, final ShaderPass pass) {
        return register(uniform.tag, uniform, pass);
    }

    public int register(final RenderableFilter uniform) {
        // With no pass the uniform still gets a location in init but joins neither list, so only
        // direct set calls upload it.
        return register(uniform, null);
    }

    public void init(final ShaderProgram program, final Renderable renderable) {
        if (locations != null) throw new GdxRuntimeException("Already initialized");
        if (!program.isCompiled()) throw new GdxRuntimeException(program.getLog());
        this.program = program;

        final int n = uniforms.size;
        locations = new int[n];
        for (int i = 0; i < n; i++) {
            final RenderableFilter filter = filters.get(i);
            final ShaderPass pass = passes.get(i);
            // A filter that rejects the init renderable turns the uniform off for this shader; a
            // null filter always keeps it.
            if (filter != null && !filter.matches(renderable))
                locations[i] = -1;
            else {
                locations[i] = program.fetchUniformLocation(uniforms.get(i), false);
                if (locations[i] >= 0 && pass != null) {
                    if (pass.isActive())
                        globalUniforms.add(i);
                    else
                        localUniforms.add(i);
                }
            }
            // Entries without a location lose their filter and pass, and the pass checks in begin
            // and render then skip them.
            if (locations[i] < 0) {
                filters.set(i, null);
                passes.set(i, null);
            }
        }
        // Without a renderable no attribute locations are mapped, so getAttributeLocations yields
        // -1 for every attribute.
        if (renderable != null) {
            final VertexAttributes attrs = renderable.meshPart.mesh.getVertexAttributes();
            final int c = attrs.size();
            for (int i = 0; i < c; i++) {
                final VertexAttribute attr = attrs.get(i);
                final int location = program.getAttributeLocation(attr.alias);
                if (location >= 0) attributes.put(attr.getKey(), location);
            }
        }
    }

    @Override
    public void begin(final Camera camera, final RenderContext context) {
        this.camera = camera;
        this.context = context;
        program.bind();
        // Cleared so the first render binds its mesh even when it is the mesh left over from the
        // previous batch.
        currentMesh = null;
        // Global passes get no renderable and no attributes, as one upload serves every renderable
        // until end.
        for (int u, i = 0; i < globalUniforms.size; ++i)
            if (passes.get(u = globalUniforms.get(i)) != null) passes.get(u).render(this, u, null, null);
    }

    private int[] getAttributeLocations(final VertexAttributes attrs) {
        tempArray.clear();
        final int n = attrs.size();
        for (int i = 0; i < n; i++)
            tempArray.add(attributes.get(attrs.get(i).getKey(), -1));
        // shrink trims items to the size, so the returned array has exactly one entry per
        // attribute of the mesh; the next call overwrites it.
        tempArray.shrink();
        return tempArray.items;
    }

    @Override
    public void render(final Renderable renderable) {
        // A renderable whose transform has a zero 3x3 determinant, such as a scale of zero on one
        // axis, is not drawn.
        if (renderable.worldTransform.det3x3() == 0) return;
        combinedAttributes.clear();
        // The material is set after the environment, so a material attribute of the same type
        // replaces the environment's.
        if (renderable.environment != null) combinedAttributes.set(renderable.environment);
        if (renderable.material != null) combinedAttributes.set(renderable.material);
        render(renderable, combinedAttributes);
    }

    public void render(final Renderable renderable, final Attributes combinedAttributes) {
        for (int u, i = 0; i < localUniforms.size; ++i)
            if (passes.get(u = localUniforms.get(i)) != null) passes.get(u).render(this, u, renderable, combinedAttributes);
        // Consecutive renderables that share a mesh bind it only once; on a change, the previous
        // mesh is unbound with the locations it was bound with.
        if (currentMesh != renderable.meshPart.mesh) {
            if (currentMesh != null) currentMesh.unbind(program, tempArray.items, null);
            currentMesh = renderable.meshPart.mesh;
            currentMesh.bind(program, getAttributeLocations(renderable.meshPart.mesh.getVertexAttributes()), null);
        }
        // false because the mesh is already bound above.
        renderable.meshPart.render(program, false);
    }

    @Override
    public void end() {
        // Releases the mesh bound by the last render so nothing stays bound after the batch.
        if (currentMesh != null) {
            currentMesh.unbind(program, tempArray.items, null);
            currentMesh = null;
        }
    }

    @Override
    public void dispose() {
        // With locations back to null and the lists empty, register and init are accepted again.
        program = null;
        uniforms.clear();
        filters.clear();
        passes.clear();
        localUniforms.clear();
        globalUniforms.clear();
        locations = null;
    }

    /**
     * False for an index out of range as well as for a uniform without a location.
     */
    public final boolean has(final int inputID) {
        return inputID >= 0 && inputID < locations.length && locations[inputID] >= 0;
    }

    /**
     * Returns -1 both for an index out of range and for an unresolved uniform.
     */
    public final int loc(final int inputID) {
        return (inputID >= 0 && inputID < locations.length) ? locations[inputID] : -1;
    }

    public final boolean set(final int uniform, final Matrix4 value) {
        // Each set returns false without uploading when the uniform has no location, so a pass may
        // call it for uniforms the program lacks.
        if (locations[uniform] < 0) return false;
        program.setUniformMatrix(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final Matrix3 value) {
        if (locations[uniform] < 0) return false;
        program.setUniformMatrix(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final Vector3 value) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final Vector2 value) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final Color value) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final float value) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final float v1, final float v2) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], v1, v2);
        return true;
    }

    public final boolean set(final int uniform, final float v1, final float v2, final float v3) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], v1, v2, v3);
        return true;
    }

    public final boolean set(final int uniform, final float v1, final float v2, final float v3, final float v4) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], v1, v2, v3, v4);
        return true;
    }

    public final boolean set(final int uniform, final int value) {
        if (locations[uniform] < 0) return false;
        program.setUniformi(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final int v1, final int v2) {
        if (locations[uniform] < 0) return false;
        program.setUniformi(locations[uniform], v1, v2);
        return true;
    }

    public final boolean set(final int uniform, final int v1, final int v2, final int v3) {
        if (locations[uniform] < 0) return false;
        program.setUniformi(locations[uniform], v1, v2, v3);
        return true;
    }

    public final boolean set(final int uniform, final int v1, final int v2, final int v3, final int v4) {
        if (locations[uniform] < 0) return false;
        program.setUniformi(locations[uniform], v1, v2, v3, v4);
        return true;
    }

    public final boolean set(final int uniform, final TextureDescriptor textureDesc) {
        if (locations[uniform] < 0) return false;
        // The context's texture binder binds the descriptor's texture to a unit and returns that
        // unit, which is uploaded as the sampler value; context is the one given to begin.
        program.setUniformi(locations[uniform], context.textureBinder.bind(textureDesc));
        return true;
    }

    public final boolean set(final int uniform, final GLTexture texture) {
        if (locations[uniform] < 0) return false;
        // Same as the descriptor overload, binding the texture directly.
        program.setUniformi(locations[uniform], context.textureBinder.bind(texture));
        return true;
    }
}
