package shade;

import asset.AssetHandle;

/**
 * A shade as the asset manager holds it: the materials of a shade file, converted and ready to be
 * put on a model's nodes (the material group a MaterialDataConverter builds).
 */
public interface InnerShade extends AssetHandle {
}
