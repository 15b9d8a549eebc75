/*
 * Identifies an asset by name, persistence flag and handle type. Equality and hashing use only the
 * name and persistent, so the type never affects lookups.
 */
package app.asset2;

import asset.AssetHandle;

public class AssetKey {

    public final String name;

    public final boolean persistent;

    public final Class<? extends AssetHandle> type;

    public AssetKey withName(String name) {
        return new AssetKey(name, type, persistent);
    }

    public AssetKey(String name, Class<? extends AssetHandle> type, boolean persistent) {
        this.name = name;
        this.type = type;
        this.persistent = persistent;
    }

    /**
     * Final, so every subclass compares by these two fields alone. An AssetSpec and a plain
     * AssetKey with the same name and flag are equal.
     */
    @Override
    public final boolean equals(Object object) {

        if(this == object) {
            return true;
        }

        if(!(object instanceof AssetKey)) {
            return false;
        }

        final AssetKey assetKey = (AssetKey)object;

        // we don't look up or distinguish by type!
        return persistent == assetKey.persistent && name.equals(assetKey.name);
    }

    /**
     * A name-only hash stays consistent with equals. Keys that differ only in persistent share a
     * bucket but compare unequal.
     */
    @Override
    public final int hashCode() {
        return name.hashCode();
    }

    public AssetKey(AssetKey other) {
        this.name = other.name;
        this.type = other.type;
        this.persistent = other.persistent;
    }
}
