package app.manipulation;

import app.geometry.Rect2;
import app.main.DeviceInfo2;
import poi.PoiObject;
import util.AppUtils;

/**
 * Viewport rectangle and the regions it is set to depending on the
 * {@link PoiObject.PoiState}. All of them start with the screen size.
 */
public final class PoiViewport {
  /** Current viewport rectangle. */
  public static final Rect2 viewport;
  /** Region used for a focused point when the toolbar is shown. */
  public static final Rect2 focusRegionShown;
  /** Region used for visible and hidden points. */
  public static final Rect2 visibleRegion;
  /** Region used for a focused point when the toolbar is not shown. */
  public static final Rect2 focusRegionHidden;
  /** Basic init. */
  static {
    // All four regions start as the full screen, read once when the class loads. Example: a
    // 1080×1920 screen gives (0, 0, 1080, 1920) for each.
    viewport =
        new Rect2(
            0, 0,
            ((DeviceInfo2) AppUtils.getDeviceInfo()).getScreenWidth(),
            ((DeviceInfo2) AppUtils.getDeviceInfo()).getScreenHeight()
        );
    focusRegionShown =
        new Rect2(
            0, 0,
            ((DeviceInfo2) AppUtils.getDeviceInfo()).getScreenWidth(),
            ((DeviceInfo2) AppUtils.getDeviceInfo()).getScreenHeight()
        );
    visibleRegion =
        new Rect2(
            0, 0,
            ((DeviceInfo2) AppUtils.getDeviceInfo()).getScreenWidth(),
            ((DeviceInfo2) AppUtils.getDeviceInfo()).getScreenHeight()
        );
    focusRegionHidden =
        new Rect2(
            0, 0,
            ((DeviceInfo2) AppUtils.getDeviceInfo()).getScreenWidth(),
            ((DeviceInfo2) AppUtils.getDeviceInfo()).getScreenHeight()
    );
  }

  /**
   * Update the viewport to the region of the given {@link PoiObject.PoiState}.
   *
   * @param poiState New point state.
   * @param withToolBar toolbar also displayed with point.
   */
  public static
  void applyPoiState(
      PoiObject.PoiState poiState, boolean withToolBar
  ) {
    // A null state throws NullPointerException when the enum is switched on; any other state
    // leaves the viewport unchanged.
    switch (poiState) {
      case POI_FOCUS:
        // The toolbar flag matters only for a focused point; visible and hidden points share one
        // region.
        viewport.set(
            withToolBar ? focusRegionShown : focusRegionHidden
        );
        break;
      case POI_VISIBLE:
      case POI_UNVISIBLE:
        viewport.set(visibleRegion);
        break;
    }
  }
}
