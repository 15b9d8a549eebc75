/*
 * An asset spec with an extra content payload of any type. Both renaming methods rebuild a
 * TypedAsset, so the loader, content, type and persistence survive a rename.
 */
package app.asset2;

import asset.AssetHandle;
import source.DataSource;
import shade.InnerShade;
import render2.Renderer;

@SuppressWarnings("unused")
public final class TypedAsset<FileContent> extends AssetSpec {

    /**
     * May be null, since both factories below leave it unset.
     */
    public final FileContent content;

    public TypedAsset(String name, DataSource<? extends AssetHandle> dataSource, FileContent c, Class<? extends AssetHandle> type, boolean persistent) {
        super(name, dataSource, type, persistent);
        content = c;
    }

    @Override
    public AssetKey withName(String name) {
        return new TypedAsset<>(name, loader, content, type, persistent);
    }

    @Override
    public final AssetSpec copyWithName(String name) {
        return new TypedAsset<>(name, loader, content, type, persistent);
    }

    /**
     * Both factories leave content null and only fix the handle type: Renderer here and InnerShade
     * below. keep becomes the persistent flag.
     */
    public static <FileContent> TypedAsset<FileContent> modelAsset(String name, DataSource<Renderer> dataSource, boolean keep) {
        return new TypedAsset<>(name, dataSource, null, Renderer.class, keep);
    }

    public static <FileContent> TypedAsset<FileContent> materialAsset(String name, DataSource<InnerShade> dataSource, boolean keep) {
        return new TypedAsset<>(name, dataSource, null, InnerShade.class, keep);
    }
}
