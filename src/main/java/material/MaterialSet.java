package material;

import asset.AssetHandle;

/**
 * A loaded material asset: the set of materials converted from one material file.
 */
public interface MaterialSet extends AssetHandle {
}
