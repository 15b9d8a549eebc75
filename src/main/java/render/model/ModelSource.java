/*
 * Holds one loaded libGDX model shared by every wrapper it creates: getTarget builds a new
 * ModelInstanceWrapper over the same model. dispose clears the vector cache and disposes the
 * model, which no wrapper frees. drawIndexed overwrites the geometry of the model's first mesh.
 */
package render.model;

import app.asset2.AssetKey;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.utils.Disposable;
import java.nio.Buffer;
import java.util.HashMap;
import render2.Renderer;
import scene.node.Node2;
import app.math.vector.Vector22;

/**
 * Source partager d'un model.
 */
public final class ModelSource implements Disposable, Renderer {
    /** Asset du model. */
    public final AssetKey tracker;
    /** Model GDX. */
    public final Model model;
    /** Cache des vecteurs. */
    public final HashMap<String, Vector22> cache;
    /** Valeur renvoyee par isValid(). */
    public final boolean keepAlive;

    /**
     * Constructeur.
     * @param model Le model.
     * @param tracker Sa tracker.
     * @param keepAlive Valeur renvoyee par isValid().
     */
    public ModelSource(final Model model, final AssetKey tracker, final boolean keepAlive) {
        this.cache = new HashMap<>();
        this.model = model;
        // The key is wrapped in a new AssetKey built from the argument rather than stored as
        // given.
        this.tracker = new AssetKey(tracker);
        this.keepAlive = keepAlive;
    }

    @Override
    public void dispose() {
        this.cache.clear();
        this.model.dispose();
    }

    @Override
    public void drawIndexed(final int numVertices, final float[] vertices,
                            final int numIndices, final short[] indices) {
        //Taille d'un sommet.
        final int vertexSize = this.model.meshes
                .get(0)
                .getVertexAttributes()
                .vertexSize / 4;

        //Sommets.
        ((Buffer) this.model.meshes
                .get(0)
                .getVerticesBuffer())
                .rewind();
        // vertexSize is in bytes, so dividing by 4 gives floats per vertex; with 32-byte vertices
        // and 100 vertices, 800 floats are copied from the start of the array after the buffer is
        // rewound.
        this.model.meshes
                .get(0)
                .setVertices(vertices, 0, vertexSize * numVertices);

        //Indices.
        ((Buffer) this.model.meshes
                .get(0)
                .getIndicesBuffer())
                .rewind();
        // numIndices entries are copied from index 0, after the index buffer is rewound in the
        // same way as the vertex buffer.
        this.model.meshes
                .get(0)
                .setIndices(indices, 0, numIndices);
    }

    @Override
    public Node2 getTarget() {
        return new ModelInstanceWrapper(this);
    }

    @Override
    public AssetKey getKey() {
        return this.tracker;
    }

    @Override
    public boolean isValid() {
        // Returns the flag fixed at construction, not the state of the model.
        return keepAlive;
    }
}
