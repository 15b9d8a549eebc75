package app.asset;

import asset.AssetHandle;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import source.DataSource;

/**
 * Carries a DataSource through the asset manager as loader parameters. The loaders here cast the
 * parameters back to this type.
 */
public final class ParamsHolder<DataType extends AssetHandle> extends AssetLoaderParameters<DataType> {
    public final DataSource<DataType> params;

    public ParamsHolder(DataSource<DataType> params) {
        this.params = params;
    }
}
