/*
 * Represents a loaded asset that can report its key and release itself.
 */
package asset;

import app.asset2.AssetKey;

public interface AssetHandle {

    AssetKey getKey();

    void dispose();
}
