package app.accessory;

import app.ar.screen.Assets;
import app.asset2.AssetKey;

/**
 * Checkable modes stay selected and show their checked asset. The others run once and leave the
 * menu in FREE. FREE has no assets, so a button for it would get null assets.
 */
public enum AccessoryMode {

    DELETE(false, Assets.asset("acc_delete.png"), Assets.asset("acc_delete_selected.png")),
    REPLACE(true, Assets.asset("acc_replace.png"), Assets.asset("acc_replace_selected.png")),
    SHADE(true, Assets.asset("acc_color.png"), Assets.asset("acc_color_selected.png")),
    ROTATE(false, Assets.asset("acc_rotate.png"), Assets.asset("acc_rotate_selected.png")),
    FREE(false, null, null);

    private final boolean checkable;
    private final AssetKey unchekedAsset;
    private final AssetKey checkedAsset;

    AccessoryMode(boolean checkable, AssetKey accessoryUnchecked, AssetKey accessoryChecked) {
        this.checkable = checkable;
        this.unchekedAsset = accessoryUnchecked;
        this.checkedAsset = accessoryChecked;
    }

    public AssetKey getCheckedAsset() {
        return checkedAsset;
    }

    public AssetKey getUnchekedAsset() {
        return unchekedAsset;
    }

    public boolean isCheckable() {
        return checkable;
    }
}
