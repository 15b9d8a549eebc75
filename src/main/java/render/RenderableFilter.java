package render;

import collection.InnerArray;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;

import java.util.Iterator;

public final class RenderableFilter implements ShaderRenderer.InstanceRenderer {
    public final int mode;
    public final Object owner;

    public RenderableFilter(Object obj, int i) {
        this.mode = i;
        this.owner = obj;
    }

    @Override
    public final void render(ModelInstance modelInstance, InnerArray innerArray) {
        switch (this.mode) {
            case 0:
                FilteredModelBatch filteredModelBatch = (FilteredModelBatch) this.owner;
                // The list is reused, so it is cleared first to keep renderables from an earlier
                // instance from being queued again.
                filteredModelBatch.providedRenderables.clear();
                modelInstance.getRenderables(filteredModelBatch.providedRenderables, filteredModelBatch.renderablesPool);
                // Only queue the renderables whose material id is in the given set
                Iterator it = filteredModelBatch.providedRenderables.iterator();
                while (it.hasNext()) {
                    Renderable renderable = (Renderable) it.next();
                    if (innerArray.contains(renderable.material.id)) {
                        filteredModelBatch.renderables.add(renderable);
                        // Renderables that are kept get their shader from the batch's provider at
                        // once.
                        renderable.shader = filteredModelBatch.shaderProvider.getShader(renderable);
                    }
                }
                return;
            default:
                ShaderRenderer.invokeRenderBlendedWith((ShaderRenderer) this.owner, modelInstance, innerArray);
                return;
        }
    }
}
