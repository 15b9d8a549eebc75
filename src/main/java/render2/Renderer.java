/*
 * Draws indexed vertex arrays and reports its validity and target node.
 */
package render2;

import asset.AssetHandle;

import scene.node.Node2;

public interface Renderer extends AssetHandle {

    void drawIndexed(int type, float[] vertices, int indexCount, short[] indices);
    boolean isValid();
    Node2 getTarget();
}
