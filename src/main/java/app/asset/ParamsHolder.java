package app.asset;

import asset.AssetHandle;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import source.DataSource2;

/**
 * Carries a DataSource2 through the asset manager as loader parameters. The loaders here cast the
 * parameters back to this type.
 */
public final class ParamsHolder<DataType extends AssetHandle> extends AssetLoaderParameters<DataType> {
    public final DataSource2<DataType> params;

    public ParamsHolder(DataSource2<DataType> params) {
        this.params = params;
    }
}
