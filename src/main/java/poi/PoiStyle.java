/*
 * Render styles for points of interest, each made of a default texture asset and front and back
 * colours. INFO and ADD share the same texture and differ only in the back colour.
 */
package poi;

import app.asset2.AssetKey;
import app.asset2.AssetSpec;
import graphics.Color2;
import graphics.Colors;
import screen.ScreenAssets;

public enum PoiStyle {
  SELECTED(ScreenAssets.texture("poi_selected.png"), Colors.PRIMARY.copy(), Colors.SECONDARY.copy()),
  SELECTED_MODULAR(ScreenAssets.texture("poi_selected_modular.png"), Colors.PRIMARY.copy(), Colors.SECONDARY.copy()),
  INFO(ScreenAssets.texture("poic_add.png"), Colors.PRIMARY.copy(), new Color2(0.156F, 0.403F, 0.188F, 1.0F)),
  ADD(ScreenAssets.texture("poic_add.png"), Colors.PRIMARY.copy(), Colors.SECONDARY.copy()),
  ADD_MODULAR(ScreenAssets.texture("poic_add_modular.png"), Colors.PRIMARY.copy(), Colors.SECONDARY.copy()),
  ACCESSORY_CONFIG(ScreenAssets.texture("poic_config.png"), Colors.PRIMARY.copy(), Colors.SECONDARY.copy()),
  SHADE(ScreenAssets.texture("poic_color.png"), Colors.PRIMARY.copy(), Colors.SECONDARY.copy()),
  ;

  /**
   * Null unless it is set. Because enum constants are single shared instances, setting it affects
   * every point that uses that style.
   */
  public AssetKey customTexture = null;
  public final AssetSpec defaultTexture;
  public final Color2 front;
  public final Color2 back;

  PoiStyle(AssetSpec defaultTexture, Color2 front, Color2 back) {
    this.defaultTexture = defaultTexture;
    this.front = front;
    this.back = back;
  }
}
