/*
 * Lists the modes a menu button can stand for, each with a checkable flag and unchecked and
 * checked texture keys that AccessoryButton uses to build its sprite.
 */
package app.accessory;

import screen.ScreenAssets;
import app.asset2.AssetKey;

public enum AccessoryMode {

    DELETE(false, ScreenAssets.texture("acc_delete.png"), ScreenAssets.texture("acc_delete_selected.png")),
    REPLACE(true, ScreenAssets.texture("acc_replace.png"), ScreenAssets.texture("acc_replace_selected.png")),
    SHADE(true, ScreenAssets.texture("acc_color.png"), ScreenAssets.texture("acc_color_selected.png")),
    ROTATE(false, ScreenAssets.texture("acc_rotate.png"), ScreenAssets.texture("acc_rotate_selected.png")),
    FREE(false, null, null);

    /**
     * Only REPLACE and SHADE are checkable. AccessoryObject.setMode turns DELETE, ROTATE and FREE
     * into FREE, and FREE has no textures at all.
     */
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
