package render;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.graphics.g3d.utils.ShaderProvider;
import com.badlogic.gdx.utils.Array;

import java.util.Collection;

/**
 * {@link ModelBatch} that can also queue only those renderables of a provider whose material id is in a given collection.
 */
public final class FilteredModelBatch extends ModelBatch {
    /**
     * Scratch list reused by every renderFiltered call.
     */
    public final Array<Renderable> providedRenderables = new Array<>();

    /**
     * @param renderContext Render context to use to render models
     * @param shaders       Shader provider to render models
     * @param sorter        Renderable sorter
     */
    public FilteredModelBatch(RenderContext renderContext, ShaderProvider shaders, RenderableSorter sorter) {
        super(renderContext, shaders, sorter);
    }

    /**
     * Queues the provider's renderables whose material id is in {@code texIds}; they are drawn on {@link #end()}.
     *
     * @param renderableProvider the renderable provider.
     */
    public final void renderFiltered(RenderableProvider renderableProvider, Shader shader, Collection<String> texIds) {
        // Cleared so renderables from an earlier provider are not queued again.
        providedRenderables.clear();
        renderableProvider.getRenderables(providedRenderables, renderablesPool);
        for (Renderable r : providedRenderables) {
            // texIds is matched against material ids.
            if (texIds.contains(r.material.id)) {
                // Queued renderables are sorted and drawn only at end(). A null shader leaves the
                // choice to the provider.
                renderables.add(r);
                // The provider keeps the given shader if it can render the renderable
                r.shader = shader;
                r.shader = shaderProvider.getShader(r);
            }
        }
    }
}
