package param;

import asset.AssetHandle;

/**
 * An accessory's parameter file (.g3dj) as the asset manager holds it; ModelAssetType registers
 * its loader under this type.
 */
public interface AccParam extends AssetHandle {
}
