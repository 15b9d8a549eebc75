/*
 * Contract for building a Renderer from an asset key, Vector32 points, a texture size and a
 * namespace.
 */
package app.scene.factory;

import app.asset2.AssetKey;
import app.math.vector.Vector32;
import collection.InnerArray;
import render2.Renderer;

/**
 * Factory for creating element renderers.
 */
public interface ElementFactory {

    Renderer create(AssetKey skyLight, InnerArray<Vector32> elements, float textureSize, String namespace);
}
