/*
 * Wraps another loader and passes each load and unload to it, with the key's name first rewritten
 * by a subclass-defined path mapping; clear is forwarded unchanged. Being abstract, it leaves
 * dispose and resolvePath to concrete subclasses.
 */
package asset;

import app.asset2.AssetKey;

public abstract class PathMappingAssetManager<AssetManager extends AssetLoader2> implements AssetLoader2 {

    public final AssetManager delegate;

    public PathMappingAssetManager(AssetManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public final <Handle extends AssetHandle> Handle load(AssetKey key) {
        // The delegate receives a key carrying the resolved name, never the caller's original
        // name.
        return delegate.load(key.withName(resolvePath(key.name)));
    }

    @Override
    public final void unload(AssetKey key) {
        delegate.unload(key.withName(resolvePath(key.name)));
    }

    @Override
    public final void clear() {
        delegate.clear();
    }

    /**
     * Load and unload both use this mapping, so it must resolve a name the same way both times.
     */
    public abstract String resolvePath(String path);
}
