package scene;

import anchor.AnchorList;
import app.asset2.AssetKey;
import app.configurator.ResolutionContext;
import asset.AssetHandle;

/**
 * What a model's scene file (".anchor" JSON) holds: its anchors, and the points of interest and
 * configuration nodes read from "poi". anchors stays null when the file has no "anchor" object.
 * It is plain data: disposing it frees nothing.
 */
public final class SceneData implements AssetHandle {
    public AnchorList anchors;
    public ResolutionContext context;
    /** The key the asset manager keeps this data under, once loaded. */
    public AssetKey key;

    @Override
    public AssetKey getKey() {
        return key;
    }

    @Override
    public void dispose() {
    }
}
