package app.scene.factory;

import math.Matrix42;
import render2.Renderer;
import scene.node.Node2;

/**
 * Factory for creating a renderer for a group of nodes sharing a transform.
 */
public interface GroupFactory {

    /**
     * Builds one renderer for all given nodes under a single base transform.
     */
    Renderer create(Iterable<Node2> nodes, Matrix42 baseTransform);
}
