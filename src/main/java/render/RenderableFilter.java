package render;

import collection.InnerArray;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;

import java.util.Iterator;

public final class RenderableFilter implements ShaderRenderer.InstanceRenderer {
    public final int mode;
    public final Object owner;

    public RenderableFilter(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void render(ModelInstance modelInstance, InnerArray innerArray) {
        switch (this.mode) {
            case 0:
                FilteredModelBatch filteredModelBatch = (FilteredModelBatch) this.owner;
                // The list is reused, so it is cleared first to keep renderables from an earlier
                // instance from being queued again.
                // Only queue the renderables whose material id is in the given set
                // Renderables that are kept get their shader from the batch's provider at
                // once.
                filteredModelBatch.renderFiltered(modelInstance, null, innerArray);
                return;
            default:
                ShaderRenderer.invokeRenderBlendedWith((ShaderRenderer) this.owner, modelInstance, innerArray);
                return;
        }
    }
}
